/*
 * Converts a string to printer bytes for text that mixes Arabic with Latin. arabicAutomata
 * reverses the string into visual order, keeping each Latin run left-to-right, and replaces each
 * character in runs of two or more at or above 0x060C with a positional form from arabicEncode,
 * sometimes folding two characters into one. encodeTTF emits the resulting chars as big-endian
 * 16-bit pairs, and encodePFB maps each char to a single byte. The shaping state lives in two
 * static fields shared by all calls.
 */
package com.zenrato.printer;

import java.util.Arrays;

public class ZenratoArabic {
    private static final String TAG = "ZenratoArabic";
    private static final boolean D = false;

    /**
     * Form selectors passed to arabicEncode. Apart from the paired case, it adds 0 (SINGLE), +1
     * (LAST), +2 (FIRST) or +3 (MIDDLE, when the previous char was not flagged) to a character's
     * base value.
     */
    private static final int ARABIC_FIRST = 2;
    private static final int ARABIC_LAST = 1;
    private static final int ARABIC_MIDDLE = 3;
    private static final int ARABIC_SINGLE = 0;
    /**
     * Set by arabicEncode when it folds the character at pos with the next one into a single
     * output char. arabicAutomata reads it to skip the consumed input and clears it at the end of
     * each run.
     */
    private static boolean fLamCombination = false;
    /**
     * Holds the f2 flag of the most recent arabicEncode call, so each shaped character's form
     * depends on the character before it. It is never reset between runs or between calls.
     */
    private static boolean f2set = false;

    /**
     * Each shaped char becomes two bytes, high byte first. For example, 0xFE8F becomes 0xFE, 0x8F,
     * so the result is twice the shaped length, which can be shorter than the input.
     */
    static public byte[] encodeTTF(String str)
    {
        char[] chr = arabicAutomata(str);
        byte[] inputbuffer = new byte[chr.length*2];

        for( int i = 0, j =0 ; i < chr.length; i++, j+=2)
        {
            inputbuffer[j] = (byte)((chr[i] & 0xff00) >> 8);
            inputbuffer[j+1] = (byte)(chr[i] & 0x00ff);
        }
        return inputbuffer;
    }

    /**
     * One byte per shaped char, via the table in convertUnicode2ArabicPFB.
     */
    static public byte[] encodePFB(String str)
    {
        char[] chr = arabicAutomata(str);
        byte[] index = convertUnicode2ArabicPFB(chr);

        return index;
    }

    /**
     * Output slots are filled right to left, mirroring input positions: input index i lands at
     * len-i-1, plus N2accu. The array has one spare slot, and N2accu counts the character pairs
     * folded into one so far.
     */
    private static char[] arabicAutomata(String str)
    {
        int len = str.length();
        char[] sPtr = str.toCharArray();
        char[] pOutStr = new char[len+1];
        int arab_start;
        int N2accu=0;

        int last;
        for (int i=0;i<len;i=last)	{
            arab_start=i;
            //find latin segment

            if(sPtr[i] < 0x060C ){
                if (sPtr[i] == ' ') {
                    pOutStr[len-i-1+N2accu]= sPtr[i];
                    last=i+1;
                } else {
                    // Collects a run of chars between space and 0xff exclusive and copies it in
                    // original order into the mirrored slot range. For "AB C", "AB" lands in slots
                    // 2–3, the space in slot 1 and "C" in slot 0, giving "C AB".
                    int latin_start=i;
                    int latin_end=latin_start;
                    while(latin_end<len){
                        if(sPtr[latin_end] <=' ' || sPtr[latin_end] >= 0xff){
                            break;
                        }
                        else{
                            latin_end++;
                        }
                    }
                    // a control or non-Latin character is copied on its own
                    if (latin_end == latin_start)
                        latin_end++;
                    for(int l=0; l<latin_end-latin_start; l++){
                        pOutStr[len - latin_end + l + N2accu] = sPtr[latin_start + l];
                    }
                    last=latin_end;
                }

                continue;
            }

            //find Arabic Character range
            int arab_end=i;
            // The run ends at the first char below 0x060C, so digits or spaces split Arabic runs.
            while( arab_end<len){
                if( sPtr[arab_end] >= 0x060C )
                    arab_end++;
                else
                    break;
            }

            // A lone character gets no shaping and is copied unchanged into its mirrored slot.
            if(arab_end-arab_start == 1){
                pOutStr[len-i+N2accu-1]=sPtr[arab_start];
                last = arab_end;
                continue;
            }

            // The run's first char uses the FIRST form. If it was folded with the next char,
            // arab_start advances so the middle loop starts after the consumed char, and each
            // later slot shifts one place right.
            pOutStr[len-i+N2accu-1]=arabicEncode(sPtr, arab_start, ARABIC_FIRST);
            if (fLamCombination) {
                arab_start++;
                N2accu++; // fill one and remove two
            }

            int k;
            // Middle chars run from the second to the second-to-last. For a 3-char run at the
            // start of a 3-char string, FIRST goes to slot 2, MIDDLE to slot 1, and the LAST step
            // below fills slot 0.
            for(k= arab_start+1; k<arab_end-1;k++){
                            if(!fLamCombination){
                                pOutStr[len-k+N2accu-1]=arabicEncode(sPtr, k, ARABIC_MIDDLE);
                            }
                            else
                            {
                                // The char right after a folded pair is encoded with the FIRST
                                // form instead of MIDDLE. Encoding it can set the flag again,
                                // which triggers another skip.
                                fLamCombination=false;
                                pOutStr[len-k+N2accu-1]=arabicEncode(sPtr, k, ARABIC_FIRST);
                            }

                            if (fLamCombination) {
                                k++;
                                N2accu++; // fill one and remove two
                            }
            }

            // k ends at arab_end-1 unless a fold in the loop consumed the final char, in which
            // case k equals arab_end and no LAST char is written. A final char that directly
            // follows a fold gets the FIRST form.
            if(arab_end-arab_start != 1 && k < arab_end) {
                if(fLamCombination){
                    fLamCombination = false;
                    pOutStr[len-arab_end+N2accu]=arabicEncode(sPtr, arab_end-1, ARABIC_FIRST);
                }
                else
                    pOutStr[len-arab_end+N2accu]=arabicEncode(sPtr, k, ARABIC_LAST);

                if (fLamCombination) {
                    fLamCombination = false;
                }
            }
            // Clears the flag so a fold in this run cannot affect the next run.
            fLamCombination = false;
            last = arab_end;
        }

        // Drops the N2accu leading slots left empty by folds, so the result has len-N2accu chars.
        pOutStr = Arrays.copyOfRange(pOutStr, N2accu, len);

        return pOutStr;
    }

    /**
     * The base value comes from the table below, and form plus the previous char's f2 flag choose
     * an offset from it. Every return path updates f2set to this char's f2 before returning.
     */
    private static char arabicEncode(char str[], int pos, int form)
    {
        boolean f2 = false;
        char arabic_char = 0;

        // Characters not listed get base 0, and f2 stays false for them.
        switch (str[pos])
        {
            case 0x0622: arabic_char=0xFE81; f2=true;break;
            case 0x0623: arabic_char=0xFE83; f2=true;break;
            case 0x0624: arabic_char=0xFE85; f2=true;break;
            case 0x0625: arabic_char=0xFE87; f2=true;break;
            case 0x0626: arabic_char=0xFE89; break;
            case 0x0627: arabic_char=0xFE8D; f2=true;break;
            case 0x0628: arabic_char=0xFE8F; break;
            case 0x0629: arabic_char=0xFE93; f2=true;break;
            case 0x062A: arabic_char=0xFE95; break;
            case 0x062B: arabic_char=0xFE99; break;
            case 0x062C: arabic_char=0xFE9D; break;
            case 0x062D: arabic_char=0xFEA1; break;
            case 0x062E: arabic_char=0xFEA5; break;
            case 0x062F: arabic_char=0xFEA9; f2=true;break;
            case 0x0630: arabic_char=0xFEAB; f2=true;break;
            case 0x0631: arabic_char=0xFEAD; f2=true;break;
            case 0x0632: arabic_char=0xFEAF; f2=true;break;
            case 0x0633: arabic_char=0xFEB1; break;
            case 0x0634: arabic_char=0xFEB5; break;
            case 0x0635: arabic_char=0xFEB9; break;
            case 0x0636: arabic_char=0xFEBD; break;
            case 0x0637: arabic_char=0xFEC1; break;
            case 0x0638: arabic_char=0xFEC5; break;
            case 0x0639: arabic_char=0xFEC9; break;
            case 0x063A: arabic_char=0xFECD; break;
            case 0x0641: arabic_char=0xFED1; break;
            case 0x0642: arabic_char=0xFED5; break;
            case 0x0643: arabic_char=0xFED9; break;
            case 0x0644: arabic_char=0xFEDD; break;
            case 0x0645: arabic_char=0xFEE1; break;
            case 0x0646: arabic_char=0xFEE5; break;
            case 0x0647: arabic_char=0xFEE9; break;
            case 0x0648: arabic_char=0xFEED; f2=true; break;
            case 0x0649: arabic_char=0xFEEF; f2=true; break;
            case 0x064A: arabic_char=0xFEF1; break;
            default: arabic_char = 0x0000;
        }

        // Only FIRST and MIDDLE calls look at str[pos+1]. When it matches one of the four cases,
        // the two chars yield one returned value and the caller must skip the second.
        if ((str[pos]==0x0644) && ((form == ARABIC_FIRST) || (form == ARABIC_MIDDLE)))
        {
            switch (str[pos+1])
            {
                case 0x0622: arabic_char=0xFEF5; fLamCombination=true; break;
                case 0x0623: arabic_char=0xFEF7; fLamCombination=true; break;
                case 0x0625: arabic_char=0xFEF9; fLamCombination=true; break;
                case 0x0627: arabic_char=0xFEFB; fLamCombination=true; break;
            }

            if (fLamCombination)
            {
                // The folded value is raised by one when a FIRST char is followed by a non-space
                // at pos+2, or when a MIDDLE char comes after an unflagged char.
                if (((form == ARABIC_FIRST) && (pos + 2 < str.length) && (str[pos+2] != ' '))
                        || ((form == ARABIC_MIDDLE) && (!f2set)))
                    arabic_char++;

                f2set = f2;
                return (arabic_char);
            }
        }

        switch (form)
        {
            case ARABIC_SINGLE:
                f2set = f2;
                return arabic_char;

            // A flagged char keeps its input value in FIRST position, and an unflagged one gets
            // base+2.
            case ARABIC_FIRST:
                if (f2)
                {
                    f2set = f2;
                    return str[pos];
                }
                else
                {
                    f2set = f2;
                    return ((char)(arabic_char + 2));
                }

            // After a flagged previous char, the input value is returned unchanged. Otherwise
            // base+1 is returned, whether or not this char is flagged.
            case ARABIC_LAST:
                if (f2)
                {
                    if (f2set)
                    {
                        f2set = f2;
                        return str[pos];
                    }
                    else
                    {
                        f2set = f2;
                        return ((char)(arabic_char + 1));
                    }
                }
                else
                {
                    if (f2set)
                    {
                        f2set = f2;
                        return str[pos];
                    }
                    else
                    {
                        f2set = f2;
                        return ((char)(arabic_char + 1));
                    }
                }

            // For an unflagged char, base 0xFE8F yields 0xFE92 after an unflagged char and 0xFE91
            // after a flagged one. A flagged char gets base+1, or its input value if the previous
            // char was flagged too.
            case ARABIC_MIDDLE:
                if (f2)
                {
                    if (f2set)
                    {
                        f2set = f2;
                        return str[pos];
                    }
                    else
                    {
                        f2set = f2;
                        return ((char)(arabic_char + 1));
                    }
                }
                else
                {
                    if (!f2set)
                        arabic_char = (char) (arabic_char + 3);
                    else
                        arabic_char = (char) (arabic_char + 2);
                }
                f2set = f2;
                return arabic_char;
        }

        f2set = f2;
        return arabic_char;
    }

    /**
     * The output has the same length as the input. Bytes above 0x7F are negative as Java bytes but
     * carry the intended bit pattern.
     */
    private static byte[] convertUnicode2ArabicPFB(char[] chr)
    {
        byte[] ptr = new byte[chr.length];

        for(int i=0;i<chr.length;i++)
        {
            // Reached by unshaped input values, such as lone chars or flagged FIRST chars. Each
            // letter's byte equals the low byte of the base value arabicEncode assigns to it, so
            // 0x0628 and its shaped base 0xFE8F both give 0x8F. Unlisted codes in this range
            // become 0x3F.
            if( chr[i]>=0x060C && chr[i]<=0x064A){
                switch (chr[i]) {
                    case 0x0621: ptr[i]=(byte)0x80;break;
                    case 0x0622: ptr[i]=(byte)0x81;break;
                    case 0x0623: ptr[i]=(byte)0x83;break;
                    case 0x0624: ptr[i]=(byte)0x85;break;
                    case 0x0625: ptr[i]=(byte)0x87;break;
                    case 0x0626: ptr[i]=(byte)0x89;break;
                    case 0x0627: ptr[i]=(byte)0x8D;break;
                    case 0x0628: ptr[i]=(byte)0x8F;break;
                    case 0x0629: ptr[i]=(byte)0x93;break;
                    case 0x062A: ptr[i]=(byte)0x95;break;
                    case 0x062B: ptr[i]=(byte)0x99;break;
                    case 0x062C: ptr[i]=(byte)0x9D;break;
                    case 0x062D: ptr[i]=(byte)0xA1;break;
                    case 0x062E: ptr[i]=(byte)0xA5;break;
                    case 0x062F: ptr[i]=(byte)0xA9;break;
                    case 0x0630: ptr[i]=(byte)0xAB;break;
                    case 0x0631: ptr[i]=(byte)0xAD;break;
                    case 0x0632: ptr[i]=(byte)0xAF;break;
                    case 0x0633: ptr[i]=(byte)0xB1;break;
                    case 0x0634: ptr[i]=(byte)0xB5;break;
                    case 0x0635: ptr[i]=(byte)0xB9;break;
                    case 0x0636: ptr[i]=(byte)0xBD;break;
                    case 0x0637: ptr[i]=(byte)0xC1;break;
                    case 0x0638: ptr[i]=(byte)0xC5;break;
                    case 0x0639: ptr[i]=(byte)0xC9;break;
                    case 0x063A: ptr[i]=(byte)0xCD;break;
                    case 0x0641: ptr[i]=(byte)0xD1;break;
                    case 0x0642: ptr[i]=(byte)0xD5;break;
                    case 0x0643: ptr[i]=(byte)0xD9;break;
                    case 0x0644: ptr[i]=(byte)0xDD;break;
                    case 0x0645: ptr[i]=(byte)0xE1;break;
                    case 0x0646: ptr[i]=(byte)0xE5;break;
                    case 0x0647: ptr[i]=(byte)0xE9;break;
                    case 0x0648: ptr[i]=(byte)0xED;break;
                    case 0x0649: ptr[i]=(byte)0xEF;break;
                    case 0x064A: ptr[i]=(byte)0xF1;break;
                    case 0x060C: ptr[i]=(byte)0x2C;break;
                    case 0x061B: ptr[i]=(byte)0x3B;break;
                    case 0x061F: ptr[i]=(byte)0x3F;break;
                    default: ptr[i]=(byte)0x3F;break;
                }
            }
            else if( (chr[i]>=0xFE80) && (chr[i]<=0xFEFC) ){
                // Shaped values keep their low byte, so 0xFE92 becomes 0x92.
                ptr[i]= (byte) (chr[i]&0xff);
            }
            else{
                // Plain 7-bit chars pass through unchanged.
                if(chr[i] < 0x80)
                    ptr[i]= (byte) (chr[i]&0xff);
                else {
                    ptr[i] = 0x3F; // SUBSTITUTE
                }
            }
        }
        return ptr;
    }

}
