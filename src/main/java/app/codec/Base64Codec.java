/*
 * Converts between bytes and standard Base64 text. encode packs each 3 input bytes into a 24-bit
 * value, splits it into four 6-bit indexes into ALPHABET, pads a short tail with '=', and inserts
 * a space after every 15 groups. decode skips whitespace between groups and maps each 4-character
 * group back through decodeChar into up to 3 bytes, collected in a ByteArrayOutputStream. Decoding
 * stops at the first group that contains '='. No state is shared beyond the constant alphabet.
 */
package app.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * BASE64编码、解码。
 */
public class Base64Codec {

    /** 编码用字母表。 */
    private static final char[] ALPHABET;

    // 静态块。
    static {
        // The array index is the 6-bit value: 0–25 are 'A'–'Z', 26–51 are 'a'–'z', 52–61 are the
        // digits, 62 is '+' and 63 is '/'. decodeChar is the exact inverse of this table.
        char[] table = {
                'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
                'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
                'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
                'Y', 'Z',
                'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
                'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p',
                'q', 'r', 's', 't', 'u', 'v', 'w', 'x',
                'y', 'z',
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', '+', '/'
        };
        ALPHABET = table;
    }

    // 按照BASE64解码规则，将BASE64代码转换为整数。
    private static int decodeChar(char ch) {
        // Works on ASCII code ranges. For example, 'c' (99) gives 99 - 97 + 26 = 28, which is
        // ALPHABET[28]. '=' yields 0 so padding adds no bits to the group, and any other
        // character, including whitespace inside a group, throws RuntimeException.
        if (ch >= 65 && ch <= 90) {
            return ch - 65;
        }
        if (ch >= 97 && ch <= 122) {
            return ch - 97 + 26;
        }
        if (ch >= 48 && ch <= 57) {
            return ch - 48 + 26 + 26;
        }
        switch (ch) {
            case '+':
                return 62;
            case '/':
                return 63;
            case '=':
                return 0;
            default:
                throw new RuntimeException("unexpected code: " + ch);
        }
    }

    /**
     * BASE64编码。
     * 
     * @param data 用来编码的二进制数据。
     * 
     * @return BASE64编码后的字符串。
     */
    public static String encode(byte[] data) {
        // 要编码的二进制字节数。
        int len = data.length;
        // 输出字符缓冲区。
        StringBuffer buf = new StringBuffer((len * 3) / 2);
        // end is the last index at which a full 3-byte group can start. For inputs of 0 to 2 bytes
        // it is negative, so the loop is skipped and only the tail branches run.
        int end = len - 3;
        int i = 0;
        int n = 0;

        while (i <= end) {
            // 每3个字节一组，一共3 * 8 = 24位。
            int d = (((data[i]) & 0x0ff) << 16) | (((data[i + 1]) & 0x0ff) << 8)
                    | ((data[i + 2]) & 0x0ff);
            // 24位变4组6位，每组6位做为索引，查找编码用字母表，得到4个编码后字符。
            buf.append(ALPHABET[d >> 18 & 0x3f]);
            buf.append(ALPHABET[d >> 12 & 0x3f]);
            buf.append(ALPHABET[d >> 6 & 0x3f]);
            buf.append(ALPHABET[d & 0x3f]);
            // 增加3个字节。
            i = i + 3;

            // 每15组追加一个空格。
            if (n++ >= 14) {
                n = 0;
                buf.append(" ");
            }
        }

        // Two bytes are left. For example, 0x4D 0x61 gives d = 0x4D6100, whose indexes are 19, 22
        // and 4, so the output is "TWE=". One byte left, such as 0x4D, gives indexes 19 and 16, so
        // the output is "TQ==".
        if (i == len - 2) {
            // 最后剩2个字节。
            int d = ((data[i] & 0x0ff) << 16) | ((data[i + 1] & 255) << 8);
            // 4组6位，每组6位做为索引，查找编码用字母表，得到3个编码后字符。
            buf.append(ALPHABET[d >> 18 & 0x3f]);
            buf.append(ALPHABET[d >> 12 & 0x3f]);
            buf.append(ALPHABET[d >> 6 & 0x3f]);
            // 末尾1位BASE64，使用"="。
            buf.append("=");
        } else if (i == len - 1) {
            // 最后剩1个字节。
            int d = (data[i] & 0x0ff) << 16;
            // 4组6位，每组6位做为索引，查找编码用字母表，得到2个编码后字符。
            buf.append(ALPHABET[d >> 18 & 0x3f]);
            buf.append(ALPHABET[d >> 12 & 0x3f]);
            // 末尾2位BASE64，使用"="。
            buf.append("==");
        }

        return buf.toString();
    }

    // 解码。
    private static void decodeToStream(String s, OutputStream os) throws IOException {
        // 要解码的BASE64代码长度。
        int len = s.length();
        int i = 0;

        while (true) {
            // 剔除空白字符。
            while (i < len && s.charAt(i) <= ' ') {
                i++;
            }

            // A string that is empty or all whitespace yields zero bytes.
            if (i == len) {
                break;
            }

            // 每4个BASE64字符为一组，解码为3个字节。
            int n = (decodeChar(s.charAt(i)) << 18) + (decodeChar(s.charAt(i + 1)) << 12)
                    + (decodeChar(s.charAt(i + 2)) << 6) + (decodeChar(s.charAt(i + 3)));

            // 写出读取到的24位中的高8位。
            os.write((n >> 16) & 255);
            // A third character of '=' means the group carried only one byte, as in "TQ==". Each
            // group needs all four characters present; a shorter remainder throws
            // StringIndexOutOfBoundsException.
            if (s.charAt(i + 2) == '=') {
                break;
            }

            // 写出读取到的24位中的中间8位。
            os.write((n >> 8) & 255);
            // A fourth character of '=' means two bytes, as in "TWE=". Output stops here, so any
            // text after the first padded group is ignored.
            if (s.charAt(i + 3) == '=') {
                break;
            }

            // 写出读取到的24位中的低8位。
            os.write(n & 255);
            i += 4;
        }
    }

    /**
     * Wraps decodeToStream for callers that want a byte array. An IOException is rethrown as a
     * RuntimeException with no message.
     */
    public static byte[] decode(String s) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            decodeToStream(s, bos);
        } catch (IOException e) {
            throw new RuntimeException();
        }
        // The bytes are copied out before the stream is closed, so a close failure, which is only
        // logged, cannot affect the result.
        byte[] decodedBytes = bos.toByteArray();
        try {
            bos.close();
        } catch (IOException ex) {
            System.err.println("Error while decoding BASE64: " + ex.toString());
        }
        return decodedBytes;
    }

}
