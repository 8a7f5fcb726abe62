/*
 * Formats a digit string for display, leaving it unchanged unless it is 8 to 11 characters long.
 */
package com.syrira.askmd.utilities;

public class PhonenumberFormatter
{
    /**
     * formate phone numer to (xxx) xxx-xxxx format
     * @param phoneNumber clear number string
     * @return the string with the formated version
     */
    public static String formatPhoneNumber(String phoneNumber)
    {
        String formattedPhoneNumber = phoneNumber;

        int phoneNumberLength = phoneNumber.length();

        if(phoneNumberLength > 7 && phoneNumberLength < 12)
        {
            // Eleven characters: the first one, then groups of three and three, then the rest,
            // joined by dashes; 12345678901 becomes 1-234-567-8901.
            if(phoneNumberLength == 11)
            {
                String areaCode = phoneNumber.substring(0,1);
                String PCS = phoneNumber.substring(1,4);
                String PET = phoneNumber.substring(4, 7);
                String extension = phoneNumber.substring(7);

                formattedPhoneNumber = "";
                formattedPhoneNumber += areaCode;
                formattedPhoneNumber += "-";
                formattedPhoneNumber += PCS;
                formattedPhoneNumber += "-";
                formattedPhoneNumber += PET;
                formattedPhoneNumber += "-";
                formattedPhoneNumber += extension;
            }
            else
            {
                // Lengths 8 to 10: the first three go in parentheses, then three more, a dash and
                // the rest; 1234567890 becomes (123) 456-7890, and 12345678 becomes (123) 456-78.
                String PCS = phoneNumber.substring(0,3);
                String PET = phoneNumber.substring(3, 6);
                String extension = phoneNumber.substring(6);

                formattedPhoneNumber = "(";
                formattedPhoneNumber += PCS;
                formattedPhoneNumber += ") ";
                formattedPhoneNumber += PET;
                formattedPhoneNumber += "-";
                formattedPhoneNumber += extension;
            }

        }

        return formattedPhoneNumber;
    }
}
