/*
 * Base class holding one mutable list of listeners, created empty for each instance.
 */
package unnamed;

import java.util.ArrayList;

public class Owner {
    public final ArrayList listeners = new ArrayList<>();
}
