/*
 * Final class with no members, so it holds no state or behavior.
 */
package com.evbelor.lib_colorprt.ui.edit;

public final class EditHelper {
}
