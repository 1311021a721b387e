/*
 * Declares the shapes that Gson fills from the decoded license-server reply, with Data as the root
 * type that cJsonIdentity parses. Gson matches fields to JSON keys by name, so renaming a field
 * stops that key from being read. Object fields reference the other nested types, and ids such as
 * idContact and idImage are plain ints carried alongside them.
 */
package com.zenvatix.siobase.jsonlicense;

import java.util.ArrayList;

public class cStructs {

    //region data struct
    public static class Data{
        /**
         * Gson sets only the keys present in the reply; missing ones stay null for objects and 0
         * for ints.
         */
        public String loginCode;
        public String license;
        public String finalLicense;
        public String activationCode;
        /**
         * cJsonIdentity compares this to the string "200" to choose between Successful and
         * InvalidUsrPwd.
         */
        public String respondCode;
        /**
         * Lists keep the order of the JSON arrays and are null when the key is absent.
         */
        public ArrayList<License> licenses;
        public ArrayList<Brand> brands;
        public Hierarchy dataHierarchy;
        public Customer dataCustomer;
        /**
         * The same Contact and Image types describe both the customer and the user, through
         * separate fields.
         */
        public Contact contactCustomer;
        public Image imageCustomer;
        public User dataUser;
        public Contact contactUser;
        public Image imageUser;
    }

    public class License{
        public String code;
        public String expiration;
        public String type;
    }

    public class Brand{
        public String code;
    }

    public class Hierarchy{
        /**
         * All int fields, so an absent key cannot be told apart from a real 0.
         */
        public int id;
        public int level;
        public int level1;
        public int level2;
        public int level3;
        public int level4;
        public int level5;
        public int level6;
        public int numlevels;
    }

    public class Customer{
        public int id;
        /**
         * Dates are kept as the raw strings from the reply; nothing here parses them.
         */
        public String created;
        public String name;
        public String nic;
        public String notes;
        public int idBrand;
        public int idContact;
        public int idImage;
    }

    public class Contact{
        public int id;
        public String address;
        public String city;
        public String country;
        public String email;
        public String fax;
        public String mobile;
        public String phone;
        public String postCode;
        public String skype;
        public String state;
        public String web;
    }

    public class Image{
        public int id;
        public String picture;
    }

    public class User{
        public int id;
        public String birthday;
        public String charge;
        public String created;
        public String email;
        public String last;
        public String name;
        public String nic;
        public String notes;
        public String surname;
        public int type;
        public int idContact;
        public int idCustomer;
        public int idImage;
    }
    //endregion

    public static class ActivationData
    {
        /**
         * A static nested class like Data, so it can be created without a cStructs instance. All
         * its values, including since and until, are kept as strings.
         */
        public String hardwareKey;
        public String license;
        public String status;
        public String since;
        public String until;
        public String generated;
    }

}
