// Stand-in for Google Play services' com.google.android.gms.plus.People (Google+, part of the
// device's sign-in service, which this host lacks): the type of Plus.PeopleApi.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public interface People {
    Person getCurrentPerson(GoogleApiClient client);
}
