// Stand-in for the old Consent SDK's ConsentForm (a type only).
package com.google.ads.consent;

public class ConsentForm {
}
