/*
 * Registration request body: a customer id, the email, passHash and facebookId credentials, and
 * the first and last name.
 */
package com.seldevel.android.models;

@SuppressWarnings("All")
public class RegisterReqDto
{
        public int CustomerId;

        //Credentials data
        public String email;
        public String passHash;
        public String facebookId;

        //Customer data
        public String firstName;
        public String lastName;


    }
