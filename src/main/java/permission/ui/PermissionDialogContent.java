/*
 * Supplies the four strings showDialog puts into a permission AlertDialog.
 */
package permission.ui;

public interface PermissionDialogContent {
    String getTitle();

    String getMessage();

    String getNegativeLabel();

    String getPositiveLabel();
}
