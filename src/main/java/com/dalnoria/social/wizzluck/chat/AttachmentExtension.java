package com.dalnoria.social.wizzluck.chat;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * Marks a chat message as a photo or a voice message. The element is named after the type, so an
 * image travels as <image xmlns="urn:chat:attachment"><body>image</body></image>: the receiver
 * tells the kind from the element name, and AttachmentExtensionProvider reads the type back from
 * the inner body. The Base64 data itself is the message's own body, where the receiver reads it.
 */
public class AttachmentExtension implements PacketExtension {
    public static final String NAMESPACE = "urn:chat:attachment";

    private String type;
    private boolean image;
    private boolean audio;

    public AttachmentExtension() {
    }

    public void setBody(String body) {
    }

    /**
     * "image" or "audio".
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    public void setAudio(boolean audio) {
        this.audio = audio;
    }

    @Override
    public String getElementName() {
        if (type != null && !type.isEmpty()) {
            return type;
        }
        return image ? "image" : audio ? "audio" : AttachmentExtensionProvider.ELEMENT_ATTACHMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public CharSequence toXML() {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.rightAngelBracket();
        xml.optElement(AttachmentExtensionProvider.ELEMENT_BODY, type);
        xml.closeElement(this);
        return xml;
    }
}
