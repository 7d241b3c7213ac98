package com.syrorio.jbroker.GIOP.obv;

public class ObvUtil
{
    /**
     * What follows "RMI:<class name>:" in the hashed repository id of the class.
     */
    public static String getRepositoryIdSuffix(final ClassDescriptor a_desc)
    {
        return a_desc.getSerialVersionStr();
    }

    /**
     * Escapes each character that the ORB does not keep in a repository id as \U and four
     * upper-case hex digits, e.g. '$' becomes \U0024. Kept: letters, digits, '.', '_', the
     * array marks '[' and ';', and the Latin-1 letters.
     */
    public static String processInvalidRepIdChars(final String a_text)
    {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < a_text.length(); i++)
        {
            char c = a_text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                || c == '.' || c == '_' || c == '[' || c == ';'
                || (c >= 0xC0 && c <= 0xFF && c != 0xD0 && c != 0xD7 && c != 0xDD && c != 0xDE
                    && c != 0xF0 && c != 0xF7 && c != 0xFD && c != 0xFE))
            {
                result.append(c);
            }
            else
            {
                String hex = Integer.toHexString(c).toUpperCase();
                result.append("\\U").append("0000".substring(hex.length())).append(hex);
            }
        }
        return result.toString();
    }
}
