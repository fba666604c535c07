package net.quaritor.mobicontrol.appcontrol;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A named blacklist: the packages that it blocks and those that it lets run.
 */
public class BlackListProfile {
    private final String name;
    private final Set<String> blockedComponents = new LinkedHashSet<>();
    private final Set<String> allowedComponents = new LinkedHashSet<>();

    private BlackListProfile(String name) {
        this.name = name;
    }

    public static BlackListProfile create(String name) {
        return new BlackListProfile(name);
    }

    public BlackListProfile addBlockedComponent(String packageName) {
        blockedComponents.add(packageName);
        return this;
    }

    public void removeBlockedComponent(String packageName) {
        blockedComponents.remove(packageName);
    }

    public String name() {
        return name;
    }

    public Collection<String> getBlockedComponents() {
        return blockedComponents;
    }

    public Collection<String> getAllowedComponents() {
        return allowedComponents;
    }
}
