// Stand-in for Google Play services' com.google.android.gms.plus.model.people.Person (Google+,
// part of the device's sign-in service, which this host lacks): the signed-in person's names.
package com.google.android.gms.plus.model.people;

public interface Person {
    String getDisplayName();

    Name getName();

    interface Name {
        String getFamilyName();

        String getGivenName();
    }
}
