/*
 * Robolectric tests for SystemUtils, covering how it reads the environment, store type, manifest
 * meta-data and the signing-certificate fingerprint, compares dotted version strings, and reads
 * device ids. setUp gives the app's package a fixed signature, and withAppInfo wraps the
 * application so that opening a raw resource by id returns a chosen text, whatever the id, letting
 * one test feed different appinfo contents to getEnv and getSignature.
 */
package com.sydelix.lcm.tracking.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.Signature;
import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The signature bytes are "abc", whose MD5 is 900150983cd24fb0d6963f7d28e17f72.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("616263")};
    }

    /** The same application, reading the given text as its raw appinfo. */
    private Context withAppInfo(final String json) {
        // The new Resources shares the real assets, display metrics and configuration, changing
        // only what a raw resource reads as.
        Resources res = app.getResources();
        final Resources other = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return new ByteArrayInputStream(json.getBytes());
            }
        };
        // Only getResources is overridden; every other call goes to the real application.
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return other;
            }
        };
    }

    @Test
    public void readsAppInfoMetaDataAndSignature() {
        // With the packaged appinfo the environment is "live-prod"; a meta-data key that is absent
        // gives null.
        assertEquals("live-prod", SystemUtils.getEnv(app));
        assertEquals("GOOGLE", SystemUtils.getStoreType(app));
        assertEquals("1234567890123456", SystemUtils.getMetadataKey(app, "com.facebook.sdk.ApplicationId"));
        assertEquals("false", SystemUtils.getMetadataKey(app, "debugLog"));
        assertNull(SystemUtils.getMetadataKey(app, "none"));
        // The fingerprint is the MD5 of the signature in upper-case hex pairs joined by colons.
        assertEquals("90:01:50:98:3C:D2:4F:B0:D6:96:3F:7D:28:E1:7F:72", SystemUtils.getSignature(app));
    }

    @Test
    public void appInfoDecidesEnvSandboxAndSignatureOverride() {
        // The env and sandbox fields combine as "<env>-sand" or "<env>-prod".
        assertEquals("test-sand", SystemUtils.getEnv(withAppInfo("{\"env\":\"test\",\"sandbox\":\"true\"}")));
        // Sandbox "TRUE" is accepted regardless of case, and a missing env falls back to "live".
        assertEquals("live-sand", SystemUtils.getEnv(withAppInfo("{\"sandbox\":\"TRUE\"}")));
        // Text that is not JSON gives the default "live-prod".
        assertEquals("live-prod", SystemUtils.getEnv(withAppInfo("not json")));
        // A non-empty md5 field replaces the computed fingerprint as given.
        assertEquals("AA:BB", SystemUtils.getSignature(withAppInfo("{\"md5\":\"AA:BB\"}")));
        // An empty md5 falls back to the real fingerprint: 16 bytes as 32 hex digits plus 15
        // colons make 47 characters.
        assertEquals(47, SystemUtils.getSignature(withAppInfo("{\"md5\":\"\"}")).length());
    }

    @Test
    public void versionComparison() {
        // Parts are compared as numbers, so 10 beats 9, and when all shared parts are equal the
        // longer version ranks higher.
        assertEquals(1, SystemUtils.VersionComparison("1.10", "1.9"));
        assertEquals(-1, SystemUtils.VersionComparison("1.9", "1.10"));
        assertEquals(0, SystemUtils.VersionComparison("1.2", "1.2"));
        assertEquals(0, SystemUtils.VersionComparison("7", "7"));
        assertEquals(1, SystemUtils.VersionComparison("1.2.1", "1.2"));
        assertEquals(-1, SystemUtils.VersionComparison("1.2", "1.2.1"));
        // An empty part, a letter, an empty string and a null each have to throw an
        // IllegalArgumentException.
        String[][] bad = {{"1..2", "1.2"}, {"1.a", "1.2"}, {"", "1"}, {"1", null}};
        for (String[] pair : bad) {
            try {
                SystemUtils.VersionComparison(pair[0], pair[1]);
                fail(pair[0] + " vs " + pair[1]);
            } catch (IllegalArgumentException expected) { // NumberFormatException is one too
            }
        }
    }

    @Test
    public void deviceIdsAreEmptyWithoutPhoneStatePermission() {
        // Without the phone-state permission both ids come back as the empty string, and a null
        // context gives the same result.
        assertEquals("", SystemUtils.getDeviceID(app));
        assertEquals("", SystemUtils.getDeviceUUID(app));
        assertEquals("", SystemUtils.getDeviceID(null));
    }
}
