/*
 * Parses an attachment packet extension for Smack by walking its child start tags and storing the
 * text of a body element as the extension's type. Example: for
 * <attachment><body>image</body></attachment>, nextText returns image and stops on the body end
 * tag, next() reaches the closing attachment tag, and the loop ends with type image.
 */
package com.dalnoria.social.wizzluck.chat;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class AttachmentExtensionProvider implements PacketExtensionProvider {

    public static final String ELEMENT_BODY = "body";
    public static final String ELEMENT_ATTACHMENT = "attachment";

    public AttachmentExtensionProvider() {

    }

    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        int eventType;
        String name;

        AttachmentExtension attachmentExtension = new AttachmentExtension();

        // Reads consecutive start tags; stops at the first event that is not a start tag
        while ((eventType = parser.next()) == XmlPullParser.START_TAG) {
            name = parser.getName();
            switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:
                    // A child other than body is not skipped, so the following next() lands inside
                    // it and the loop ends.
                    if (name.equals(ELEMENT_BODY)) {
                        attachmentExtension.setType(parser.nextText());
                    }
                    break;
            }
        }

        return attachmentExtension;
    }
}
