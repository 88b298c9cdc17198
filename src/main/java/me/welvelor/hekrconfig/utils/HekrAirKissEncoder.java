package me.welvelor.hekrconfig.utils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * AirKiss 编码：生成配网发包所用的一串 UDP 包长度，两个发包类循环发送它们。
 * One pass of the AirKiss frame: guide codes 1..4; magic code (payload length, CRC8 of the ssid); then, repeated,
 * the prefix code (password length and its CRC8) and the sequences (header 0x80|CRC8 of index and bytes, 0x80|index,
 * then each byte as 0x100|byte, four bytes a sequence). The payload is password + pinCode + ssid: the PIN takes the
 * place of AirKiss's random byte, so the device learns the PIN it comes online with. All lengths are >= 1.
 */
public class HekrAirKissEncoder {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final List<Integer> lengths = new ArrayList<>();

    public HekrAirKissEncoder(String ssid, String password, String pinCode) {
        // A null string counts as empty. The order is password, PIN, ssid, but the magic code's
        // CRC covers the ssid alone.
        byte[] s = bytes(ssid), p = bytes(password), pin = bytes(pinCode);
        byte[] data = new byte[p.length + pin.length + s.length];
        System.arraycopy(p, 0, data, 0, p.length);
        System.arraycopy(pin, 0, data, p.length, pin.length);
        System.arraycopy(s, 0, data, p.length + pin.length, s.length);

        // 50 rounds of guide codes before anything else.
        for (int i = 0; i < 50; i++) add(1, 2, 3, 4);
        // pwdCrc is the CRC of the single byte p.length, not of the password bytes.
        int len = data.length, ssidCrc = crc8(s), pwdCrc = crc8(new byte[]{(byte) p.length});
        for (int i = 0; i < 20; i++) {
            // A zero high nibble is sent as 0x08 to keep every length >= 1. For example, len 20
            // (0x14) gives 0x01, 0x14. Only the low 8 bits of len are carried.
            add((len >> 4 & 0xF) == 0 ? 0x08 : len >> 4 & 0xF, 0x10 | len & 0xF, 0x20 | ssidCrc >> 4, 0x30 | ssidCrc & 0xF);
        }
        // 15 rounds, each with the prefix code and then all the sequences.
        for (int round = 0; round < 15; round++) {
            add(0x40 | p.length >> 4 & 0xF, 0x50 | p.length & 0xF, 0x60 | pwdCrc >> 4, 0x70 | pwdCrc & 0xF);
            for (int index = 0; index * 4 < len; index++) {
                // The last sequence may be short: len 10 gives sequences 0, 1 and 2 with 4, 4 and
                // 2 bytes.
                int n = Math.min(4, len - index * 4);
                byte[] seq = new byte[n + 1];
                seq[0] = (byte) index;
                System.arraycopy(data, index * 4, seq, 1, n);
                // The index byte is part of seq, so the CRC covers it too. Only the CRC's low 7
                // bits are sent, under 0x80.
                add(0x80 | crc8(seq) & 0x7F, 0x80 | index);
                // 0x100 keeps data values (256..511) apart from every control code below 256.
                for (int k = 1; k <= n; k++) add(0x100 | seq[k] & 0xFF);
            }
        }
    }

    public int[] getEncodedData() {
        int[] out = new int[lengths.size()];
        for (int i = 0; i < out.length; i++) out[i] = lengths.get(i);
        return out;
    }

    private void add(int... values) {
        for (int v : values) lengths.add(v);
    }

    private static byte[] bytes(String text) {
        return text == null ? new byte[0] : text.getBytes(UTF8);
    }

    /** CRC-8/MAXIM: polynomial x^8+x^5+x^4+1, reflected (0x8C), initial 0. */
    private static int crc8(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= b & 0xFF;
            // Bitwise, LSB first. The CRC of an empty array is 0, and of ASCII "123456789" is
            // 0xA1.
            for (int i = 0; i < 8; i++) crc = (crc & 1) != 0 ? crc >>> 1 ^ 0x8C : crc >>> 1;
        }
        return crc;
    }
}
