package com.dalnoria.social.wizzluck.data;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a message archive collection list (XEP-0136), <list xmlns="urn:xmpp:archive">, into an
 * IQ holding one entry per <chat with=".." start=".."/>. Other children, such as the result set,
 * are skipped. The parser is left on the </list> end tag.
 */
public class ListIQProvider implements IQProvider {
    private static final String ELEMENT = "list";
    private static final String NAMESPACE = "urn:xmpp:archive";

    public ListIQProvider() {
    }

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        ListIQ listIQ = new ListIQ();
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG && parser.getName().equals("chat")) {
                listIQ.chats.add(new String[]{parser.getAttributeValue("", "with"),
                        parser.getAttributeValue("", "start")});
            } else if ((eventType == XmlPullParser.END_TAG && parser.getName().equals(ELEMENT))
                    || eventType == XmlPullParser.END_DOCUMENT) {
                return listIQ;
            }
        }
    }

    /**
     * Each chat is {with, start}, as received.
     */
    private static class ListIQ extends IQ {
        private final List<String[]> chats = new ArrayList<>();

        @Override
        public CharSequence getChildElementXML() {
            XmlStringBuilder xml = new XmlStringBuilder();
            xml.halfOpenElement(ELEMENT).xmlnsAttribute(NAMESPACE).rightAngelBracket();
            for (String[] chat : chats) {
                xml.halfOpenElement("chat").optAttribute("with", chat[0]).optAttribute("start", chat[1])
                        .closeEmptyElement();
            }
            xml.closeElement(ELEMENT);
            return xml;
        }
    }
}
