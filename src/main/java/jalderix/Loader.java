/*
 * Turns a design XML file into a restarted SoftSim and its on-screen components in several passes
 * over the part elements. The first pass creates the single simulator and then each part from its
 * class attribute, and registers each part with the simulator in a PartCapsule. The second pass
 * wires every input to its source output, which needs all parts to exist already, and then the
 * simulator restarts. The last pass creates each part's optional component, places it from its
 * attributes, adds it to the panel and grows the panel's preferred size to enclose all of them.
 * Failures are rethrown as plain Exceptions whose message names the XML line, part or component
 * involved.
 */
package jalderix;

import java.awt.Dimension;
import java.io.File;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

/**
 * Reads a design file: creates its simulator, its parts and their wires,
 * and places each part's component in the panel.
 */
public class Loader {
    private File file;
    private JPanel panel;

    public Loader(File file, JPanel panel) {
        this.file = file;
        this.panel = panel;
    }

    public Simulator load() throws Exception {
        Element design;
        try {
            design = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(file).getDocumentElement();
        } catch (SAXParseException e) {
            // Parse errors carry the XML line number into the message so the user can find the
            // broken spot.
            throw new Exception("Line " + e.getLineNumber() + ": " + e.getMessage(), e);
        }
        if (!design.getTagName().equals("design"))
            throw new Exception("The root element must be <design>");
        // children only looks at direct children of <design>, so a <simulator> nested deeper is
        // not counted.
        Vector simulators = children(design, "simulator");
        if (simulators.size() != 1)
            throw new Exception("A design must have one <simulator>");
        Element element = (Element)simulators.get(0);
        Object object = create(element, "The simulator");
        // create accepts any class it can instantiate, so the type is checked afterwards; SoftSim
        // and its subclasses pass.
        if (!(object instanceof SoftSim))
            throw new Exception("The simulator class must be jalderix.SoftSim");
        SoftSim simulator = (SoftSim)object;
        simulator.setProperties(properties(element));

        Vector parts = children(design, "part");
        for (int i = 0; i < parts.size(); i++) {
            element = (Element)parts.get(i);
            String name = element.getAttribute("name");
            object = create(element, "Part '" + name + "'");
            if (!(object instanceof SoftPart))
                throw new Exception("Part '" + name + "': " + object.getClass().getName()
                        + " is not a SoftPart");
            // A RuntimeException from initialize or addPart is rethrown with the part's name in
            // front, e.g. "Part 'alu': ...".
            try {
                ((SoftPart)object).initialize(name, properties(element));
                simulator.addPart(new PartCapsule(name, (SoftPart)object));
            } catch (RuntimeException e) {
                throw new Exception("Part '" + name + "': " + e.getMessage(), e);
            }
        }
        // Wires may come from parts further on, so all parts exist first.
        for (int i = 0; i < parts.size(); i++) {
            element = (Element)parts.get(i);
            PartCapsule capsule = simulator.getPartCapsule(element.getAttribute("name"));
            Vector inputs = children(element, "input");
            for (int j = 0; j < inputs.size(); j++) {
                Element input = (Element)inputs.get(j);
                String from = input.getAttribute("from");
                // The last dot splits the value, so "cpu.reg.out" gives part "cpu.reg" and port
                // "out"; a value with no dot is rejected.
                int dot = from.lastIndexOf('.');
                if (dot < 0)
                    throw new Exception("Part '" + capsule.getName() + "', input '"
                            + input.getAttribute("port") + "': from must be part.port");
                PartCapsule source;
                try {
                    // A RuntimeException from this lookup is rewrapped with the receiving part and
                    // input named.
                    source = simulator.getPartCapsule(from.substring(0, dot));
                } catch (RuntimeException e) {
                    throw new Exception("Part '" + capsule.getName() + "', input '"
                            + input.getAttribute("port") + "': " + e.getMessage());
                }
                // connect throws when either port is unknown or their widths differ.
                capsule.connect(input.getAttribute("port"), source, from.substring(dot + 1));
            }
        }
        try {
            // Restart runs only after all wiring, and its failures are reported with the prefix
            // "Cycle 0".
            simulator.restart();
        } catch (RuntimeException e) {
            throw new Exception("Cycle 0: " + e.getMessage(), e);
        }

        // The furthest right and bottom edges of all components, used for the panel's preferred
        // size.
        int width = 0, height = 0;
        for (int i = 0; i < parts.size(); i++) {
            Vector components = children((Element)parts.get(i), "component");
            // A part without a <component> child has nothing on screen; only the first <component>
            // of a part is used.
            if (components.size() == 0)
                continue;
            element = (Element)components.get(0);
            String name = ((Element)parts.get(i)).getAttribute("name");
            object = create(element, "The component of part '" + name + "'");
            if (!(object instanceof SSComponent))
                throw new Exception("The component of part '" + name + "' is not an SSComponent");
            SSComponent component = (SSComponent)object;
            // The component is bound to its part's capsule before properties and bounds are
            // applied.
            component.initialize(simulator.getPartCapsule(name));
            if (component instanceof PropertyAcceptor) {
                try {
                    ((PropertyAcceptor)component).setProperties(properties(element));
                } catch (InvalidPropertiesException e) {
                    throw new Exception("The component of part '" + name + "': " + e.getMessage(), e);
                }
            }
            // All four attributes must be integers; a missing attribute reads as an empty string,
            // which also fails parseInt.
            try {
                component.setBounds(Integer.parseInt(element.getAttribute("x")),
                        Integer.parseInt(element.getAttribute("y")),
                        Integer.parseInt(element.getAttribute("width")),
                        Integer.parseInt(element.getAttribute("height")));
            } catch (NumberFormatException e) {
                throw new Exception("The component of part '" + name
                        + "' needs the numbers x, y, width and height");
            }
            // E.g. a component at x 20 with width 100 raises width to at least 120.
            width = Math.max(width, component.getX() + component.getWidth());
            height = Math.max(height, component.getY() + component.getHeight());
            panel.add(component);
            component.update();
        }
        // Covers every component from the origin; revalidate makes the panel lay out again after
        // the additions.
        panel.setPreferredSize(new Dimension(width, height));
        panel.revalidate();
        return simulator;
    }

    // An instance of the class the element names.
    private static Object create(Element element, String what) throws Exception {
        String name = element.getAttribute("class");
        try {
            // The class needs an accessible no-argument constructor; errors other than an unknown
            // class, such as InstantiationException, propagate unwrapped.
            return Class.forName(name).newInstance();
        } catch (ClassNotFoundException e) {
            throw new Exception(what + ": unknown class '" + name + "'", e);
        }
    }

    // The attributes of the element's <property> children.
    private static Properties properties(Element element) {
        // Every attribute of every <property> child becomes a key, so <property width="8"/> gives
        // width=8; a later repeat of a key overwrites the earlier one.
        Properties properties = new Properties();
        Vector list = children(element, "property");
        for (int i = 0; i < list.size(); i++) {
            NamedNodeMap attributes = ((Element)list.get(i)).getAttributes();
            for (int j = 0; j < attributes.getLength(); j++)
                properties.setProperty(attributes.item(j).getNodeName(),
                        attributes.item(j).getNodeValue());
        }
        return properties;
    }

    /**
     * Direct child elements with the tag, in document order, skipping text and comment nodes;
     * deeper descendants are not included.
     */
    private static Vector children(Element element, String tag) {
        Vector list = new Vector();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && ((Element)node).getTagName().equals(tag))
                list.add(node);
        }
        return list;
    }
}
