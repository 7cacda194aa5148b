/*
 * Builds one message: the static setters change its instance, and build hands it out.
 */
package unnamed;

public final class MessageBuilder {
    public final ProtoMessage instance;

    public MessageBuilder(ProtoMessage instance) {
        this.instance = instance;
    }

    /**
     * Nothing to copy: each builder is built once, after its last change, so no built message is
     * ever changed.
     */
    public void copyOnWrite() {
    }

    public ProtoMessage build() {
        return instance;
    }
}
