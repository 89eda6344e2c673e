/*
 * Checks ComponentLoader: load takes a factory class name and a context class name, and create
 * asks that factory for a plug-in object by type and wraps it in a Component. The Component
 * forwards set, get and call to that object. The nested classes play the plug-in: Factory makes
 * Peer objects, which record the PeerContext built for them, and BareFactory makes plain Objects,
 * which create must reject. setUp supplies a Robolectric application and an HtmlView over a page
 * with app id "demo", which create takes as arguments.
 */
package com.welmerex.gaea.client.core.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.ViewContext;
import com.welmerex.gaea.client.html.view.HtmlView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plug-in components: made by class name, their calls forwarded to the plug-in object. */
@RunWith(RobolectricTestRunner.class)
public class ComponentTest {

	/** A plug-in's factory as the engine loads it by name. */
	public static class Factory {
		/**
		 * Called through the loaded factory; the type given to create is kept by the Peer and
		 * appears at the head of every call answer.
		 */
		public Object createComponentByType(String type) {
			return new Peer(type);
		}
	}

	/** A plug-in whose components lack the methods the engine calls. */
	public static class BareFactory {
		/**
		 * Returns an object with none of Peer's methods, so create has nothing to bind and answers
		 * null.
		 */
		public Object createComponentByType(String type) {
			return new Object();
		}
	}

	/** The context the engine hands a plug-in component. */
	public static class PeerContext {
		final Component component;
		final String appId;

		/**
		 * Has the argument types create supplies: the component wrapping the peer, the app id and
		 * an Android context.
		 */
		public PeerContext(Component component, String appId, Context context) {
			this.component = component;
			this.appId = appId;
		}
	}

	/** A plug-in component: keeps its values and answers calls by joining its arguments. */
	public static class Peer {
		final String type;
		PeerContext context;
		final Map<String, String> values = new HashMap<String, String>();
		View view;

		Peer(String type) {
			this.type = type;
		}

		/**
		 * Receives the PeerContext; the test later reads its component and appId to see what
		 * create passed.
		 */
		public void _sys_initComponent(Object context) {
			this.context = (PeerContext) context;
		}

		public void init() {
		}

		public void release() {
		}

		public View getView() {
			return view;
		}

		public void setProjectName(String name) {
		}

		public void set(String key, String value) {
			values.put(key, value);
		}

		public String get(String key) {
			return values.get(key);
		}

		public void addChildElement(String name, Object attributes) {
		}

		/**
		 * Takes eight strings and joins the type with the first, second and last, so arguments the
		 * caller did not fill show as null: with type "scanner", call(["read","fast"]) gives
		 * "scanner:read,fast,null".
		 */
		public String call(String a, String b, String c, String d, String e, String f, String g, String h) {
			return type + ":" + a + "," + b + "," + h;
		}
	}

	private HtmlView view;

	@Before
	public void setUp() {
		AppContext.context = RuntimeEnvironment.getApplication();
		HtmlPage page = new HtmlPage();
		page.appId = "demo";
		view = new HtmlView(new ViewContext(page));
	}

	@Test
	public void aPluginComponentIsMadeByNameAndCallsReachIt() throws Exception {
		ComponentFactory factory = ComponentLoader.load(Factory.class.getName(), PeerContext.class.getName());
		Component component = ComponentLoader.create(factory, "scanner", null, "demo", view, AppContext.context);
		Peer peer = (Peer) component.peer;
		// The peer's context must hold the very Component that create returned.
		assertSame(component, peer.context.component);
		assertEquals("demo", peer.context.appId);
		assertEquals("scanner:read,fast,null", component.call(new String[] { "read", "fast" }));
		component.set("mode", "1d");
		assertEquals("1d", component.get("mode"));
	}

	@Test
	public void aCallWithoutFunctionNameAnswersEmpty() throws Exception {
		ComponentFactory factory = ComponentLoader.load(Factory.class.getName(), PeerContext.class.getName());
		Component component = ComponentLoader.create(factory, "scanner", null, "demo", view, AppContext.context);
		// With no function name nothing is forwarded and the answer is the empty string, not null.
		assertEquals("", component.call(new String[0]));
	}

	@Test
	public void aPluginWithoutTheRequiredMethodsGivesNoComponent() throws Exception {
		ComponentFactory factory = ComponentLoader.load(BareFactory.class.getName(), PeerContext.class.getName());
		assertNull(ComponentLoader.create(factory, "scanner", null, "demo", view, AppContext.context));
	}
}
