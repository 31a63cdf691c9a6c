package com.dorlemex.yingerbao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cyletor.bleconnet.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hex framing of both BLE links and the colour conversions the lamp frames carry. */
@RunWith(RobolectricTestRunner.class)
public class FramingAndColourTest {

	@Test
	public void hexIsTwoLowerCaseDigitsAByteAndParsesEitherCase() {
		byte[] bytes = {(byte) 0xa5, (byte) 0xb4, 0x00, (byte) 0xff, 0x0a};
		// MainActivity compares the sensor's command with "a5b4" and reads bytes at fixed offsets.
		assertEquals("a5b400ff0a", StringUtils.bytesToHexString(bytes));
		assertEquals("a5b400ff0a", HexUtil.encodeHexStr(bytes));
		assertArrayEquals(bytes, StringUtils.hexStringToBytes("a5b400ff0a"));
		// Lamp frames mix "FE" and "0D0A" with "%02x" fields.
		assertArrayEquals(new byte[] {(byte) 0xfe, 0x41, (byte) 0xab, 0x0d, 0x0a}, HexUtil.hexStringToBytes("FE41ab0D0A"));
	}

	@Test
	public void nameIsAsciiHexAndChecksumIsLowByteOfTheSum() {
		assertEquals("4142", BlePublic.StrToAscii("AB"));
		// 0x41 + 0x42 + 0x05 = 0x88; 0xff + 0xff + 0x03 = 0x201, of which the low byte is sent.
		assertEquals("88", BlePublic.ChkSum("414205"));
		assertEquals("01", BlePublic.ChkSum("ffff03"));
	}

	private static void assertRgb(int r, int g, int b, CColorRGB rgb) {
		assertEquals(r + "," + g + "," + b, rgb.red + "," + rgb.green + "," + rgb.blue);
	}

	@Test
	public void hsbToRgb() {
		assertRgb(255, 0, 0, CColorConverter.HSB2RGB(0, 1, 1));
		assertRgb(255, 255, 0, CColorConverter.HSB2RGB(60, 1, 1));
		assertRgb(128, 255, 128, CColorConverter.HSB2RGB(120, 0.5f, 1));
		assertRgb(0, 128, 128, CColorConverter.HSB2RGB(180, 1, 0.5f));
		assertRgb(64, 0, 255, CColorConverter.HSB2RGB(255, 1, 1));
		assertRgb(255, 0, 128, CColorConverter.HSB2RGB(330, 1, 1));
		assertRgb(255, 0, 0, CColorConverter.HSB2RGB(360, 1, 1));
		assertRgb(0, 0, 0, CColorConverter.HSB2RGB(200, 1, 0));
	}

	@Test
	public void hslToRgbTakesSaturationAndLightnessOn0To255() {
		assertRgb(255, 0, 0, CColorConverter.HSL2RGB(new CColorHSL(0, 255, 127.5f)));
		assertRgb(64, 64, 191, CColorConverter.HSL2RGB(new CColorHSL(240, 127.5f, 127.5f)));
		assertRgb(0, 128, 0, CColorConverter.HSL2RGB(new CColorHSL(120, 255, 63.75f)));
		assertRgb(255, 255, 255, CColorConverter.HSL2RGB(new CColorHSL(30, 255, 255)));
		assertRgb(0, 0, 0, CColorConverter.HSL2RGB(new CColorHSL(30, 255, 0)));
	}
}
