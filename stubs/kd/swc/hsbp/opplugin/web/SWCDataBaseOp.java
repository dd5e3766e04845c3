/*
 * Replacement for the salary platform layer's operation plug-in base (not served by any
 * registry): it adds nothing to the host's base.
 */
package kd.swc.hsbp.opplugin.web;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

public class SWCDataBaseOp extends AbstractOperationServicePlugIn {
}
