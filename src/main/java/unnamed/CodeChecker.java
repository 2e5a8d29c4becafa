package unnamed;

import java.nio.charset.Charset;
import java.util.zip.CRC32;

/**
 * The mesh's names and password. A mesh named NAME is kept in the cloud as NAME_XX, XX being a
 * check code of NAME; its mesh password is derived from NAME. Both methods take either form.
 */
public class CodeChecker {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Cloud name of a mesh name; a name already in cloud form is returned as it is.
     */
    public static String cloudName(String name) {
        String plain = plainName(name);
        return plain + "_" + checkCode(plain);
    }

    /**
     * Mesh password of a mesh name or cloud name: eight hex digits of the plain name's CRC-32.
     */
    public static String meshPassword(String name) {
        return String.format("%08X", crc(plainName(name)));
    }

    private static String plainName(String name) {
        int i = name.lastIndexOf('_');
        if (i >= 0 && name.substring(i + 1).equals(checkCode(name.substring(0, i)))) {
            return name.substring(0, i);
        }
        return name;
    }

    private static String checkCode(String plain) {
        return String.format("%02X", crc(plain) & 0xFF);
    }

    private static long crc(String text) {
        CRC32 crc32 = new CRC32();
        crc32.update(text.getBytes(UTF8));
        return crc32.getValue();
    }
}
