/*
 * Operation kinds stored in ScriptParams.callback; handlers compare against OP_RESTORE and
 * OP_UNINSTALL to pick messages and follow-up steps.
 */
package ccc71.pmw.backup;

public enum AppOperation {
   OP_BACKUP,
   OP_BACKUP_SETTINGS,
   OP_RESTORE,
   OP_RESTORE_SETTINGS,
   OP_UNINSTALL,
   OP_FREEZE,
   OP_UNFREEZE,
   OP_MOVE_USER,
   OP_MOVE_SYSTEM,
   OP_CLEAR_DATA,
   OP_MOVE_SD
}
