package com.dorlemex.yingerbao;

// studio灯光设置类型（组、场景）
public class StudioType {
    /**
     * Free-form strings; no allowed values are checked here.
     */
    public String SelectType; // 选择的类型
    public String SelectId;   // 选择项的id
}
