// Stand-in for Stripe's Terminal SDK and its card reader (stubs/java/com/stripe/stripeterminal),
// written from the box-office app's calls. Not Stripe's code.
package com.stripe.stripeterminal.external.models;

/** How many locations listLocations answers with at most. */
public final class ListLocationsParameters {
    private final Integer limit;

    private ListLocationsParameters(Integer limit) {
        this.limit = limit;
    }

    /** null: no limit. */
    public Integer getLimit() {
        return limit;
    }

    public static final class Builder {
        private Integer limit;

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public ListLocationsParameters build() {
            return new ListLocationsParameters(limit);
        }
    }
}
