/*
 * An empty BaseModule subclass whose only content is the module name "macro".
 */
package net.quaritor.mobicontrol.ui;

import net.quaritor.mobicontrol.module.ModuleName;
import net.quaritor.mobicontrol.module.BaseModule;

@ModuleName(value = "macro")
public class InstallerMacroModule extends BaseModule {
}
