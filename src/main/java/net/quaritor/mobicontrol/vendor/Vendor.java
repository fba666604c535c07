/*
 * Enumerates the device vendors the agent recognizes, each with a short name, the manufacturer
 * strings that identify it and a boolean exposed by isSilentDeviceAdmin. Detectors compare the
 * device manufacturer against a constant through isManufacturerOf, which matches
 * case-insensitively against that constant's set. forName resolves a string to a constant through
 * EnumUtils and returns an Optional.
 */
package net.quaritor.mobicontrol.vendor;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;

import net.quaritor.mobicontrol.util.EnumUtils;
import net.quaritor.mobicontrol.util.func.collections.FunctionalIterable;
import net.quaritor.mobicontrol.util.func.functions.Func;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * List of all supported and recognized vendors for Android devices.
 */
public enum Vendor {
    /**
     * Generic Android devices.
     */
    GENERIC(           "generic",          Collections.<String>emptySet(), false),
    SAMSUNG(           "samsung",          ImmutableSet.of("samsung"), false),
    HONEYWELL(         "honeywell",        ImmutableSet.of("Honeywell, Inc.", "Honeywell", "intermec"), true),
    LG(                "lg",               ImmutableSet.of("LGE"), false),
    LENOVO(            "lenovo",           ImmutableSet.of("lenovo"), false),
    MOTOROLA(          "motorola",         ImmutableSet.of("Motorola Solutions", "gigabyte"), true),
    CASIO(             "casio",            ImmutableSet.of("casio", "casio computer co., ltd."), false),
    ACER(              "acer",             ImmutableSet.of("acer"), false),

    GETAC(             "getac",    ImmutableSet.of("Pegatron", "Getac"), true),
    PIDION(            "pidion",           ImmutableSet.of("Bluebird Soft Inc.", "Bluebird"), true),

    PANASONIC(         "panasonic", ImmutableSet.of("casio"), true),

    DRS(               "drs", ImmutableSet.of("drsts"), true),
    AMAZON(            "amazon",           ImmutableSet.of("amazon"), true),

    UROVO(             "urovo", ImmutableSet.of("urovo"), false),
    BQ(                "BQ", ImmutableSet.of("bq"), false),

    KYOCERA(           "kyocera", ImmutableSet.of("kyocera"), false),

    /**
     * KYOCERA above and KYOCERAPS here both accept "kyocera", so isManufacturerOf alone cannot
     * tell these two apart; a device reporting that manufacturer matches both.
     */
    KYOCERAPS(         "kyoceraps", ImmutableSet.of("kyocera"), false),

    SONY(              "sony", ImmutableSet.of("sony"), false),

    Matsunichi(        "MATSUNICHI", ImmutableSet.of("Matsunichi"), false),
    GOOGLE(            "google", Collections.<String>emptySet(), false),

    /**
     * The short name "symbol" differs from the constant name, so getName and name() return
     * different strings for ZEBRA.
     */
    ZEBRA(             "symbol", ImmutableSet.of("Zebra Technologies"), true);

    /**
     * Initial StringBuilder capacity for toString; longer output makes the builder grow.
     */
    private static final int STRING_LEN = 80;

    private final String name;
    /**
     * Stored without copying; every constant passes an immutable set (ImmutableSet or
     * Collections.emptySet), so the names cannot be changed through this enum.
     */
    private final Set<String> manufacturerNames;
    private final boolean silentDeviceAdminFlag;

    Vendor(final String name, final Set<String> manufacturerNames,  final boolean silentDeviceAdminFlag) {
        this.name = name;
        this.manufacturerNames = manufacturerNames;
        this.silentDeviceAdminFlag = silentDeviceAdminFlag;
    }

    @NotNull
    public static Optional<Vendor> forName(@Nullable final String name) {
        // Declared @NotNull, so callers test the Optional with isPresent instead of checking for
        // null.
        return EnumUtils.fromName(Vendor.class, name);
    }

    /**
     * @return the vendor name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the silent device admin flag of this vendor
     */
    public boolean isSilentDeviceAdmin() {
        return this.silentDeviceAdminFlag;
    }
    
    /**
     * Check whether a manufacturer name is the same, ignoring case, as a manufacturer name known for this vendor.
     * @param manufacturerName the name of the manufacturer of the current device.
     * @return True if the name of this manufacturer is the same as one accepted for the vendor.
     * False otherwise.
     */
    public boolean isManufacturerOf(final String manufacturerName) {
        // Returns true as soon as any stored name equals the argument ignoring case; for example,
        // "lge" matches LG's "LGE". With an empty set, as for GENERIC and GOOGLE, no name is
        // compared. A null argument reaches compareToIgnoreCase only when the set has entries, and
        // that call throws on null.
        return FunctionalIterable.from(manufacturerNames).any(new Func<String, Boolean>() {
            @Override
            public Boolean apply(String s) {
                return s.compareToIgnoreCase(manufacturerName) == 0;
            }
        });
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(STRING_LEN);
        sb.append("Vendor{");
        // For LG this produces Vendor{name='lg', manufacturerNames=[LGE],
        // silentDeviceAdminFlag=false}.
        sb.append("name='").append(name).append('\'');
        sb.append(", manufacturerNames=").append(manufacturerNames);
        sb.append(", silentDeviceAdminFlag=").append(silentDeviceAdminFlag);
        sb.append('}');
        return sb.toString();
    }
}
