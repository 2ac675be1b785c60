// Stand-in for Stripe's Terminal SDK and its card reader (stubs/java/com/stripe/stripeterminal),
// written from the box-office app's calls. Not Stripe's code.
package com.stripe.stripeterminal.external.callable;

import com.stripe.stripeterminal.external.models.Location;
import com.stripe.stripeterminal.external.models.TerminalException;

import java.util.List;

public interface LocationListCallback {
    /** hasMore: the account lists more locations than the limit let through. */
    void onSuccess(List<Location> locations, boolean hasMore);

    void onFailure(TerminalException e);
}
