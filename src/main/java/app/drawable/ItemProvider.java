/*
 * Declares one source of an untyped item list.
 */
package app.drawable;

import java.util.List;

public interface ItemProvider {
    List getItems();
}
