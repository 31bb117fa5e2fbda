/*
 * Carries an ApiVersionDetail; the final field means the getter returns exactly the instance
 * passed to the constructor.
 */
package com.quaritra.compliance.androidv17.events;

import com.quaritra.compliance.androidv17.json.entities.ApiVersionDetail;

public class ApiVersionEvent {

    private final ApiVersionDetail apiVersionDetail;

    public ApiVersionEvent(ApiVersionDetail apiVersionDetail) {
        this.apiVersionDetail = apiVersionDetail;
    }

    public ApiVersionDetail getApiVersionDetail() {
        return apiVersionDetail;
    }
}
