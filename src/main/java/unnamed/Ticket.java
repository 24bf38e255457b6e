/*
 * Immutable value identifying one widget snapshot request by widget, recorder, channel, revision
 * and trigger, with equality and hashing over all five fields.
 */
package unnamed;

public final class Ticket {
    public final int widget;
    public final String recorder;
    public final int channel;
    public final String revision;
    public final CaptureTrigger event;

    public Ticket(int widget, String recorder, int channel, String revision, CaptureTrigger event) {
        this.widget = widget;
        this.recorder = recorder;
        this.channel = channel;
        this.revision = revision;
        this.event = event;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof Ticket)) {
                return false;
            }
            Ticket ticket = (Ticket) obj;
            // The strings compare with equals and the trigger by identity; a null recorder or
            // revision throws here instead of comparing.
            if (this.widget != ticket.widget || !this.recorder.equals(ticket.recorder) || this.channel != ticket.channel || !this.revision.equals(ticket.revision) || this.event != ticket.event) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A 31-multiplier chain in field order, ((((widget*31 + recorder)*31 + channel)*31 +
        // revision)*31 + event), each term being a field hash; e.g. widget 1 with every other hash
        // 0 gives 923521.
        return this.event.hashCode() + (this.revision.hashCode() + (Integer.hashCode(this.channel) + (this.recorder.hashCode() + Integer.hashCode(this.widget) * 31) * 31) * 31) * 31;
    }

    @Override
    public final String toString() {
        return "Ticket(widget=" + this.widget + ", recorder=" + this.recorder + ", channel=" + this.channel + ", revision=" + this.revision + ", event=" + this.event + ")";
    }
}
