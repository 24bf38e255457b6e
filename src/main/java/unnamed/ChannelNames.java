/*
 * Single-value enum, passed as the codec when BaseActivity builds its channel handle.
 */
package unnamed;

public enum ChannelNames {
    DEFAULT
}
