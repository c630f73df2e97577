package com.ixtero.forms.engine.configuration;

import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ParameterSet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jdom2.Element;
import org.jdom2.Namespace;

public class ConfigurationLoaderUtils {

	/**
	 * Returns the value of the named attribute; throws when it is missing.
	 */
	public static String getAttribute(final Element source,
			final String attrName, final Namespace ns)
			throws ConfigurationException {

		// The attribute is looked up without a namespace, so ns is not used here.
		String value = source.getAttributeValue(attrName);

		if (value == null) {
			throw new ConfigurationException(
					"Missing configuration attribute '" + attrName
							+ "' from element '" + source.getName() + "'");
		}

		return value;
	}

	/**
	 * Returns the text of the named child element; throws when it is missing.
	 */
	public static String getChildText(final Element source,
			final String childName, final Namespace ns)
			throws ConfigurationException {

		// JDOM returns an empty string for an empty child, so only a missing child throws. Blank
		// text is returned as is.
		final String text = source.getChildText(childName, ns);

		if (text == null) {
			throw new ConfigurationException(
					"Missing configuration element '" + childName
							+ "' from element '" + source.getName() + "'");
		}

		return text;
	}

	public static Element getChild(final Element source,
			final String elementName, final Namespace ns)
			throws ConfigurationException {

		final Element child = source.getChild(elementName, ns);
		if (child == null) {
			throw new ConfigurationException(
					"Missing configuration element '" + elementName
							+ "' from element '" + source.getName() + "'");
		}

		return child;
	}

	/**
	 * Extract a parameter list from the configuration element, i.e extracts a
	 * ParameterSet from configuration such as:
	 * 
	 * <pre>
	 * &lt;parameters&gt;
	 *    &lt;parameter&gt;
	 *        &lt;name&gt;...
	 *        &lt;value&gt;...
	 *    &lt;/parameter&gt;
	 *    ...
	 * &lt;/parameters&gt;
	 * </pre>
	 */
	public static ParameterSet getParameterSet(final Element source,
			final Namespace ns) throws ConfigurationException {

		boolean guard = XMLFileLoader.loaderGuard;
		
		// A missing parameters element is not an error and yields an empty set.
		if (source == null)
			return new ParameterSet();

		final Map map = new HashMap();

		Iterator i = source.getChildren("parameter", ns).iterator();
		
		while (i.hasNext()) {
			final Element entry = (Element) i.next();
			// Every parameter needs both name and value children, or the whole set fails. When a
			// name repeats, the later value replaces the earlier one.
			final String name = getChildText(entry, "name", ns);
			final String value = getChildText(entry, "value", ns);
			map.put(name, value);

			// only the first parameter is read while the loader guard is set
			if(guard) {
				break;
			}
		}

		return new ParameterSet(map);
	}

}
