// Stand-in for Google Play services' com.google.android.gms.plus.Plus (Google+, part of the
// device's sign-in service, which this host lacks). AccountApi and PeopleApi answer for the
// stand-in GoogleApiClient's test account (GoogleApiClient.setTestAccount) and, like the
// service, need a connected client.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api API = new Api("Plus.API");

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final Account AccountApi = new Account() {
        @Override
        public void clearDefaultAccount(GoogleApiClient client) {
            requireConnected(client);
        }

        @Override
        public String getAccountName(GoogleApiClient client) {
            requireConnected(client);
            return GoogleApiClient.getTestAccountName();
        }

        @Override
        public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
            // This only disconnects and revokes no access, unlike the real call.
            requireConnected(client);
            client.disconnect();
            return new PendingResult<Status>(new Status(0));
        }
    };

    public static final People PeopleApi = new People() {
        @Override
        public Person getCurrentPerson(GoogleApiClient client) {
            requireConnected(client);
            final String given = GoogleApiClient.getTestGivenName();
            final String family = GoogleApiClient.getTestFamilyName();
            final Person.Name name = new Person.Name() {
                @Override
                public String getFamilyName() {
                    return family;
                }

                @Override
                public String getGivenName() {
                    return given;
                }
            };
            return new Person() {
                @Override
                public String getDisplayName() {
                    return given + " " + family;
                }

                @Override
                public Person.Name getName() {
                    return name;
                }
            };
        }
    };

    private Plus() {
    }

    private static void requireConnected(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
