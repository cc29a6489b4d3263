/*
 * Plain holder with snake_case fields and no constructor logic; callers set each field directly.
 */
package com.dradavex.model.booking;

import com.dradavex.model.Location;

public class LeadTimeRequest {

    public String vehicle_type;
    public String account_code;
    public String profile_id;
    public Location pickup;

}
