package com.lanritec.sdk.utils;

import com.lanritec.sdk.api.transaction.CardType;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A collection of convenience methods for dealing with credit card information.
 */
@SuppressWarnings({ "SimplifiableIfStatement", "UnusedDeclaration" })
public class iM3CreditCardHelper {

    // Visa is a 4 followed by 12 to 19 digits, 13 to 20 in total.
    private static final Pattern VISA_PATTERN = Pattern.compile("^4[0-9]{12,19}$");
    private static final Pattern MC_PATTERN = Pattern.compile("^5[1-5][0-9]{14}$");
    // Maestro is 50xx, 56xx to 58xx, 6304, 6390 or 67xx, then 8 to 15 digits, 12 to 19 in total.
    private static final Pattern MAESTRO_PATTERN =
            Pattern.compile("^(?:5[0678]\\d\\d|6304|6390|67\\d\\d)\\d{8,15}$");
    // Discover is 6011 or 65xx, then 12 to 15 digits, 16 to 19 in total.
    private static final Pattern DISCOVER_PATTERN = Pattern.compile("^6(?:011|5[0-9]{2})[0-9]{12,15}$");
    // American Express is 34 or 37, then 13 to 16 digits, 15 to 18 in total.
    private static final Pattern AMEX_PATTERN = Pattern.compile("^3(?:4|7)[0-9]{13,16}$");
    // Diners Club is 300 to 305, 36x or 38x, then 11 digits, exactly 14 in total.
    private static final Pattern DINERS_CLUB_PATTERN = Pattern.compile("^3(?:0[0-5]|[68][0-9])[0-9]{11}$");
    // JCB is 2131 or 1800 plus 11 digits (15 total), or 35xxx plus 11 digits (16 total).
    private static final Pattern JCB_PATTERN = Pattern.compile("^(?:2131|1800|35\\d{3})\\d{11}$");

    private iM3CreditCardHelper() {
        super();
        // Utility class; not instantiable.
    }

    /**
     * Checks whether or not the credit card number is a Visa.
     * @param accountNumber The credit card number.
     * @return True if the credit card number is a Visa, false otherwise.
     */
    public static boolean isVisa(String accountNumber) {

        // Null counts as no match. The whole string must match, so numbers containing separators
        // return false.
        if(accountNumber != null) {
            Matcher matcher = VISA_PATTERN.matcher(accountNumber);
            return matcher.matches();
        }
        return false;
    }

    /**
     * Checks whether or not the credit card number is a MasterCard.
     * @param accountNumber The credit card number.
     * @return True if the credit card number is a MasterCard, false otherwise.
     */
    public static boolean isMasterCard(String accountNumber) {

        if(accountNumber != null) {
            Matcher matcher = MC_PATTERN.matcher(accountNumber);
            return matcher.matches();
        }
        return false;
    }

    /**
     * Checks whether or not the credit card number is an American Express card.
     * @param accountNumber The credit card number.
     * @return True if the credit card number is an American Express card, false otherwise.
     */
    public static boolean isAmericanExpress(String accountNumber) {

        if(accountNumber != null) {
            Matcher matcher = AMEX_PATTERN.matcher(accountNumber);
            return matcher.matches();
        }
        return false;
    }

    /**
     * Checks whether or not the credit card number is a Discover card.
     * @param accountNumber The credit card number.
     * @return True if the credit card number is a Discover card, false otherwise.
     */
    public static boolean isDiscover(String accountNumber) {

        if(accountNumber != null) {
            Matcher matcher = DISCOVER_PATTERN.matcher(accountNumber);
            return matcher.matches();
        }
        return false;
    }

    /**
     * Checks whether or not the credit card number is a Diner's Club card.
     * @param accountNumber The credit card number.
     * @return True if the credit card number is a Diner's Club card, false otherwise.
     */
    public static boolean isDinersClub(String accountNumber) {

        if(accountNumber != null) {
            Matcher matcher = DINERS_CLUB_PATTERN.matcher(accountNumber);
            return matcher.matches();
        }
        return false;
    }

    /**
     * Checks whether or not the credit card number is a JCB card.
     * @param accountNumber The credit card number.
     * @return True if the credit card number is a JCB card, false otherwise.
     */
    public static boolean isJcb (String accountNumber) {

        if(accountNumber != null) {
            Matcher matcher = JCB_PATTERN.matcher(accountNumber);
            return matcher.matches();
        }
        return false;
    }

    /**
     * Checks whether or not the credit card number is a Maestro card.
     * @param accountNumber The credit card number.
     * @return True if the credit card number is a Maestro card, false otherwise.
     */
    public static boolean isMaestro(String accountNumber) {

        if(accountNumber != null) {
            Matcher matcher = MAESTRO_PATTERN.matcher(accountNumber);
            return matcher.matches();
        }
        return false;
    }

    /**
     * Used to check whether or not the passed in credit card number is valid.
     * @param accountNumber The account number to check.
     * @return True if the number is valid.
     */
    public static boolean isNumberValid(String accountNumber) {
        // Null fails, and the length must equal the type's expected length before Luhn runs. A
        // 16-character string with a non-digit reaches luhnValidate and fails.
        return (accountNumber != null) && (accountNumber.length() == getNumberLengthBasedOnType(accountNumber))
                && luhnValidate(accountNumber);
    }

    /**
     * Used to check whether or not the passed in ccv number is valid for a specific card type.
     * @param ccv The CCV number to check.
     * @param account The credit card number.
     * @return True if the ccv number is valid.
     */
    public static boolean isCvnValid(String ccv, String account) {
        // Only the length is compared, not whether the characters are digits. A null account uses
        // the default of 3.
        return ccv != null
                && ccv.length() == getCvnLengthBasedOnType(account);
    }

    /**
     * Used to determine the number of digits in a card number.
     * @param accountNumber The account number to check.
     * @return The number of digits in the card number.
     */
    public static int getNumberLengthBasedOnType(String accountNumber) {
        // JCB takes its own length, and Maestro or unmatched numbers fall back to 16. So
        // isNumberValid passes a Visa only at 16 digits and an Amex only at 15.
        int result = 16; // Said to be the most common credit card length.

        if (accountNumber != null) {
            if (iM3CreditCardHelper.isVisa(accountNumber)) {
                result = 16;
            } else if (iM3CreditCardHelper.isMasterCard(accountNumber)) {
                result = 16;
            } else if (iM3CreditCardHelper.isAmericanExpress(accountNumber)) {
                result = 15;
            } else if (iM3CreditCardHelper.isDiscover(accountNumber)) {
                result = 16;
            } else if (iM3CreditCardHelper.isDinersClub(accountNumber)) {
                result = 14;
            } else if (iM3CreditCardHelper.isJcb(accountNumber)) {
                result = accountNumber.length();
            }

        }

        return result;
    }

    /**
     * Gets the length of a CVV number for a specific card type.
     * @param accountNumber The credit card number.
     * @return The length of the CVV number.
     */
    public static int getCvnLengthBasedOnType(String accountNumber) {
        int result = 3;// Said to be the most common CVN length.

        if (accountNumber != null) {
            if (iM3CreditCardHelper.isVisa(accountNumber)) {
                result = 3;
            } else if (iM3CreditCardHelper.isMasterCard(accountNumber)) {
                result = 3;
            } else if (iM3CreditCardHelper.isAmericanExpress(accountNumber)) {
                result = 4;
            } else if (iM3CreditCardHelper.isDiscover(accountNumber)) {
                result = 3;
            } else if (iM3CreditCardHelper.isDinersClub(accountNumber)) {
                result = 3;
            } else if (iM3CreditCardHelper.isJcb(accountNumber)) {
                result = 3;
            }
        }

        return result;
    }

    /**
     * Checks whether or not the credit card number is valid per the Luhn Algorithm.
     * @param accountNumber The credit card number.
     * @return True if the credit card number is valid.
     */
    public static boolean luhnValidate(String accountNumber) {
        if(accountNumber == null) {
            return false;
        }

        // Walks from the rightmost digit, doubling every second one. Example: for "18", 8 stays 8
        // and 1 doubles to 2, giving a sum of 10, which is valid.
        int sum = 0;
        boolean alternate = false;
        for (int pos = accountNumber.length() - 1; pos >= 0; --pos) {
            int n = Character.digit(accountNumber.charAt(pos), 10);
            if (n < 0) {
                return false;
            }
            if (alternate) {
                n *= 2;
                // A doubled digit over 9 becomes its digit sum. For example, 14 gives 4 + 1 = 5,
                // the same as subtracting 9.
                if (n > 9) {
                    n %= 10;
                    n += 1;
                }
            }
            sum += n;
            alternate = !alternate;
        }
        // An empty string sums to 0 and passes.
        return sum % 10 == 0;
    }

    private static boolean parsesAsInt(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }


    /**
     * Checks whether or not the expiration date for the credit card is valid.
     * This version makes the assumptions that the expected format is mm/yy.
     * @param expDate The expiration date in mm/yy format.
     * @return True if the expiration date is valid.
     */
    public static boolean isCardExpDateValid(String expDate) {
        if(expDate == null) {
            return false;
        }

        int currentMonth;
        int currentYear;

        // Years are compared as two digits, the current year minus 2000. Calendar.MONTH is
        // zero-based, hence the + 1.
        currentYear = Calendar.getInstance().get(Calendar.YEAR) - 2000;
        currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;

        // Input without '/' or with non-numeric parts returns false. Accepted years run from this
        // year to ten ahead. Within this year, the current month itself still passes.
        if(expDate.length() < 5) {
            return false;
        }

        String[] parts = expDate.split("/");
        if(parts.length < 2 || !parsesAsInt(parts[0]) || !parsesAsInt(parts[1])) {
            return false;
        }

        // Check the month.
        if(Integer.parseInt(expDate.split("/")[0]) < 1) {
            return false;
        }
        if(Integer.parseInt(expDate.split("/")[0]) > 12) {
            return false;
        }


        // Check the year.
        if(Integer.parseInt(expDate.split("/")[1]) < currentYear) {
            return false;
        }


        // Make sure not too far into the future.
        if(Integer.parseInt(expDate.split("/")[1]) > currentYear + 10) {
            return false;
        }

        // Make sure after today.
        return Integer.parseInt(expDate.split("/")[0]) >= currentMonth
                || Integer.parseInt(expDate.split("/")[1]) > currentYear;
    }

    /**
     * Checks whether or not the expiration date for the credit card is valid.
     * @param expDateMonth The expiration month.
     * @param expDateYear The expiration year, two digits.
     * @return True if the expiration date is valid.
     */
    public static boolean isCardExpDateValid(String expDateMonth, String expDateYear) {
        if(expDateMonth == null || expDateYear == null) {
            return false;
        }

        int currentMonth;
        int currentYear;

        // Uses the same window as the mm/yy overload. Blank or non-numeric input, including values
        // with surrounding spaces, is rejected.
        currentYear = Calendar.getInstance().get(Calendar.YEAR) - 2000;
        currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;

        // Check the input.
        if(expDateMonth.trim().length() == 0) {
            return false;
        }

        if(expDateYear.trim().length() == 0) {
            return false;
        }

        if(!parsesAsInt(expDateMonth) || !parsesAsInt(expDateYear)) {
            return false;
        }

        // Check the month.
        if(Integer.parseInt(expDateMonth) < 1) {
            return false;
        }
        if(Integer.parseInt(expDateMonth) > 12) {
            return false;
        }


        // Check the year.
        if(Integer.parseInt(expDateYear) < currentYear) {
            return false;
        }


        // Make sure not too far into the future.
        if(Integer.parseInt(expDateYear) > currentYear + 10) {
            return false;
        }

        // Make sure after today.
        return Integer.parseInt(expDateMonth) >= currentMonth
                || Integer.parseInt(expDateYear) > currentYear;
    }

    /**
     * Formats a credit card formatted accountNumber string with inserted separators.
     * @param accountNumber The credit card number.
     * @param separator The separator.
     * @return The card number with inserted separators.
     * */
    public static String formatNumber(String accountNumber, char separator) {

        // A null accountNumber throws here. Non-Amex numbers are grouped 4-4-4-4, and the
        // positions 4, 9 and 14 account for the separators already inserted.
        StringBuilder sb = new StringBuilder(accountNumber);

        if(iM3CreditCardHelper.isAmericanExpress(accountNumber)) {
            // Insert the first.
            if (sb.length() >= 4) {
                // Amex is grouped 4-6-5, so "371449635398431" with '-' becomes
                // "3714-496353-98431".
                sb.insert(4, separator);
                // Insert the second.
                if (sb.length() >= 11) {
                    sb.insert(11, separator);
                }
            }
        } else {
            // Insert the first.
            if (sb.length() >= 4) {
                // A number of exactly 4 characters passes this check and gets a trailing
                // separator, so "1234" becomes "1234-".
                sb.insert(4, separator);
                // Insert the second.
                if (sb.length() >= 9) {
                    sb.insert(9, separator);
                    // Insert the third.
                    if (sb.length() >= 14) {
                        sb.insert(14, separator);
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Formats a credit card formatted accountNumber string so that some of the digits are hidden.
     * @param accountNumber The credit card number.
     * @param leading The number of leading digits to display.
     * @param trailing The number of trailing digits to display.
     * @param obfuscationChar The character to use in the masking.
     * @param addSpaces Whether to insert spaces between the digit groups.
     * @return The obfuscated credit card number.
     * */
    public static String obfuscateNumber(String accountNumber, int leading, int trailing,
                                         char obfuscationChar, boolean addSpaces) {
        String leadingNumbers;
        String trailingNumbers;

        // leading and trailing must each lie between 0 and the length, or substring throws.
        // Example: ("4111111111111111", 4, 4, '*', true) gives "4111 **** **** 1111".
        leadingNumbers = accountNumber.substring(0, leading);
        trailingNumbers = accountNumber.substring(accountNumber.length() - trailing);

        int numObfuscatedChars = accountNumber.length() - (leading + trailing);

        StringBuilder sb = new StringBuilder();
        sb.append(leadingNumbers);

        for(int i = 0; i < numObfuscatedChars; i++) {
            sb.append(obfuscationChar);
        }

        sb.append(trailingNumbers);

        if(addSpaces) {
            // Grouping follows the card type of the unmasked input.
            if (iM3CreditCardHelper.isAmericanExpress(accountNumber)) {
                // Insert the first.
                if (sb.length() >= 4) {
                    sb.insert(4, ' ');
                    // Insert the second.
                    if (sb.length() >= 11) {
                        sb.insert(11, ' ');
                    }
                }
            } else {
                // Insert the first.
                if (sb.length() >= 4) {
                    sb.insert(4, ' ');
                    // Insert the second.
                    if (sb.length() >= 9) {
                        sb.insert(9, ' ');
                        // Insert the third.
                        if (sb.length() >= 14) {
                            sb.insert(14, ' ');
                        }
                    }
                }
            }
        }

        return sb.toString();

    }
    /**
     * Gets the last 4 digits of a credit card number.
     * @param accountNumber The credit card number.
     * @return The last 4 digits of a credit card number.
     */
    public static String last4digits(String accountNumber) {

        // Requires at least 4 characters, or substring throws.
        return accountNumber.substring(accountNumber.length() - 4, accountNumber.length());

    }

    /**
     * Determines the CardType of a credit card number.
     * @param accountNumber The credit card number.
     * @return The numeric CardType.
     * */
    public static CardType getCardType(String accountNumber) {
        // x or X becomes 0, so a masked number is classified by its visible prefix. A null
        // accountNumber throws.
        String number = accountNumber.toLowerCase().replace("x", "0");

        // The pattern prefixes are disjoint, so the order of these checks does not change the
        // result.
        if(iM3CreditCardHelper.isAmericanExpress(number)) {
            return CardType.AMERICAN_EXPRESS;
        } else if(iM3CreditCardHelper.isDinersClub(number)) {
            return CardType.DINERS_CLUB;
        } else if(iM3CreditCardHelper.isDiscover(number)) {
            return CardType.DISCOVER;
        } else if(iM3CreditCardHelper.isJcb(number)) {
            return CardType.JCB;
        } else if(iM3CreditCardHelper.isMaestro(number)) {
            return CardType.MAESTRO;
        } else if(iM3CreditCardHelper.isMasterCard(number)) {
            return CardType.MASTER_CARD;
        } else if(iM3CreditCardHelper.isVisa(number)) {
            return CardType.VISA;
        } else {
            return CardType.NOT_SET;
        }
    }
}
