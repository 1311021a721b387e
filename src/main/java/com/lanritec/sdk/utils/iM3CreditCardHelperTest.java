/*
 * Declares a JUnit 3 TestCase for iM3CreditCardHelper with one public no-argument method per
 * helper operation. The test prefix on each method name is what lets the JUnit 3 runner find and
 * run the method by reflection.
 */
package com.lanritec.sdk.utils;

import junit.framework.TestCase;

/**
 * Extending TestCase means JUnit creates a fresh instance for each test method, so no field state
 * carries over between tests.
 */
public class iM3CreditCardHelperTest extends TestCase {

    /**
     * Declaring throws Exception lets JUnit report any exception a test raises as an error, so
     * tests need not catch checked exceptions.
     */
    public void testIsVisa() throws Exception {

    }

    public void testIsMasterCard() throws Exception {

    }

    public void testIsAmericanExpress() throws Exception {

    }

    public void testIsDiscover() throws Exception {

    }

    public void testIsDinersClub() throws Exception {

    }

    public void testIsJcb1() throws Exception {

    }

    public void testIsJcb2() throws Exception {

    }

    public void testIsNumberValid() throws Exception {

    }

    public void testIsCvnValid() throws Exception {

    }

    public void testGetNumberLengthBasedOnType() throws Exception {

    }

    public void testGetCvnLengthBasedOnType() throws Exception {

    }

    public void testLuhnValidate() throws Exception {

    }

    public void testIsCardExpDateValid() throws Exception {

    }

    public void testIsCardExpDateValid1() throws Exception {

    }

    public void testIsMaestro() throws Exception {

    }

    public void testFormatNumber() throws Exception {

    }

    public void testObfuscateNumber() throws Exception {

    }

    public void testLast4digits() throws Exception {

    }

    public void testGetCardType() throws Exception {

    }
}
