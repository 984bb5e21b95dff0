package jalderix;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A small XML document: one root element holding text elements by name,
 * a name may repeat, e.g.
 * <jalderix><recent>a.xml</recent><recent>b.xml</recent></jalderix>.
 */
public class SSax {
    Document document;

    // An empty document with a root element of the given name.
    public SSax(String root) {
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        }
        document.appendChild(document.createElement(root));
    }

    SSax(Document document) {
        this.document = document;
    }

    // Reads a document that save wrote.
    public static SSax load(String filename) throws Exception {
        return new SSax(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(filename)));
    }

    // Appends an element <name>value</name> to the root.
    public void add(String name, String value) {
        Element element = document.createElement(name);
        element.appendChild(document.createTextNode(value));
        document.getDocumentElement().appendChild(element);
    }

    // The text of the first element of that name.
    public String get(String name) throws IOException {
        Vector all = getAll(name);
        if (all.size() == 0)
            throw new IOException("No <" + name + "> in the document");
        return (String)all.elementAt(0);
    }

    // The texts of all elements of that name, in document order.
    public Vector getAll(String name) {
        Vector all = new Vector();
        NodeList children = document.getDocumentElement().getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element && child.getNodeName().equals(name))
                all.add(child.getTextContent());
        }
        return all;
    }

    // Writes the document; a failure is only printed, as the caller is
    // on its way out.
    public void save(String filename) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            transformer.transform(new DOMSource(document), new StreamResult(new File(filename)));
        } catch (Exception e) {
            System.err.println("Can't save " + filename + ": " + e);
        }
    }
}
