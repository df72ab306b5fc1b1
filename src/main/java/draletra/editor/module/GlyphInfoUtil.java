/*
 * Writes a GlyphInfo to a stream in one of two forms. The text form is a bracketed section header
 * followed by one key=value line per property. The binary form is a tag byte, a length byte and
 * the value bytes for each of the four known global keys. I/O errors are printed and swallowed, so
 * every writer returns true except WritePropertyString given a null key.
 */
package draletra.editor.module;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;

public class GlyphInfoUtil {
    public static boolean WriteSectionName(BufferedWriter bw, String strSectionData)
    {
        try {
            bw.write ("[" + strSectionData + "]");
            // newLine writes the platform line separator.
            bw.newLine();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return true;
    }

    public static boolean WritePropertyString(BufferedWriter bw, String strPropKey, String strPropValue)
    {
        if (strPropKey == null)
        {
            return false;
        }

        String strPropertyData = strPropKey + "=" + strPropValue;

        try {
            bw.write (strPropertyData);
            bw.newLine();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return true;
    }

    public static boolean WriteGlyphInfo(BufferedWriter bw, GlyphInfo glyph_info)
    {
        WriteSectionName(bw, glyph_info.strName);

        // Properties come out in HashMap iteration order, not the order in which they were
        // written.
        for (String key : glyph_info.m_props.keySet())
        {
            WritePropertyString(bw, key, glyph_info.m_props.get(key));
        }

        return true;
    }

    public static boolean BinaryWriteSectionName(DataOutputStream dos, String strSectionData)
    {
        try {
            // writeUTF puts a two-byte length before the text and encodes it as modified UTF-8,
            // unlike the property values below.
            dos.writeUTF(strSectionData);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return true;
    }

    public static boolean BinaryWriteGlyphInfo(DataOutputStream dos, GlyphInfo glyph_info)
    {
        // No section name is written here; BinaryWriteSectionName is a separate call. The starting
        // tag is never used, since each written record sets its tag from the key match.
        byte tag = GlyphInfo.GLOBAL_NAME;
        for (String key : glyph_info.m_props.keySet())
        {
            String value = glyph_info.m_props.get(key);
            // Keys match the four known names ignoring case; any other key is not written. Only the
            // one-byte tag is written, not the key text.
            if(key.equalsIgnoreCase(GlyphInfo.KEY_NAME))
            {
                tag = GlyphInfo.GLOBAL_NAME;
            }
            else if(key.equalsIgnoreCase(GlyphInfo.KEY_TIME))
            {
                tag = GlyphInfo.GLOBAL_TIME;
            }
            else if(key.equalsIgnoreCase(GlyphInfo.KEY_VER))
            {
                tag = GlyphInfo.GLOBAL_VER;
            }
            else if(key.equalsIgnoreCase(GlyphInfo.KEY_LANGPACK))
            {
                tag = GlyphInfo.GLOBAL_LANGPACK;
            }
            else
                continue;

            try {
                dos.writeByte(tag);
                // The length counts bytes in the platform default charset, not characters, so a
                // reader must decode with that same charset.
                dos.writeByte(value.getBytes().length);
                dos.write(value.getBytes());
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return true;
    }
}
