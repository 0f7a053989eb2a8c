package com.talnora.nfc.stubs;

import org.robolectric.annotation.Implements;

/**
 * Stands in place of Robolectric's own shadow of BasicTagTechnology, which fakes connect() with a
 * flag: with this empty shadow the framework's real NfcA code talks to ProjectorTag's service.
 */
@Implements(className = "android.nfc.tech.BasicTagTechnology", isInAndroidSdk = false)
public class RealTagTechnology {
}
