/*
 * Sprite script runtime, loaded into every script context (com.welmerex.sprite.v8.V8Context).
 * __spriteNative is the context's FHJScriptInstance. It gives page scripts:
 *   Bridge         calls into Java components and back (callback table, object proxies)
 *   require(name)  a component by name (singleton: the same object; multiton: a new one) or a script module
 *   requireSprite  the module table: requireSprite.register(name, function (module, exports, requireSprite) {...})
 *   App, Window, ... every registered component name as a global (multitons as constructors)
 *   console, setTimeout/clearTimeout, setInterval/clearInterval
 * Values cross as text: arguments to Java are strings (functions as callback ids, components as their
 * objectId, objects as JSON); values from Java carry a 14-character header "SpriteResult:" + type letter.
 */
(function (global, native) {
	var HEADER = 14;
	var functions = {};
	var nextFunctionId = 1;
	var objects = {};
	var protos = {};
	var modules = {};

	function SpriteObject() {
	}

	function functionId(fn) {
		if (fn.__spriteFunctionId === undefined) {
			var id = nextFunctionId++;
			functions[id] = fn;
			Object.defineProperty(fn, "__spriteFunctionId", { value: id });
		}
		return fn.__spriteFunctionId;
	}

	function replacer(key, value) {
		if (typeof value === "function") {
			return functionId(value);
		}
		if (value instanceof SpriteObject) {
			return { objectId: value.objectId };
		}
		return value;
	}

	function toArg(value) {
		if (value === undefined || value === null) {
			return null;
		}
		if (typeof value === "function") {
			return String(functionId(value));
		}
		if (value instanceof SpriteObject) {
			return String(value.objectId);
		}
		if (typeof value === "object") {
			return JSON.stringify(value, replacer);
		}
		return String(value);
	}

	function makeProto(names) {
		var proto = Object.create(SpriteObject.prototype);
		names.forEach(function (name) {
			if (name) {
				proto[name] = function () {
					return invoke(this.objectId, name, arguments);
				};
			}
		});
		return proto;
	}

	function getObject(id) {
		if (id === null || id === undefined || !(id > 0)) {
			return null;
		}
		var obj = objects[id];
		if (!obj) {
			var desc = native.describe(id);
			if (desc === null || desc === undefined) {
				return null;
			}
			desc = String(desc);
			var split = desc.indexOf(":");
			var cls = desc.substring(0, split);
			var proto = protos[cls];
			if (!proto) {
				proto = protos[cls] = makeProto(desc.substring(split + 1).split(","));
			}
			obj = Object.create(proto);
			obj.objectId = id;
			objects[id] = obj;
		}
		return obj;
	}

	function invoke(id, name, args) {
		var list = [];
		for (var i = 0; i < args.length; i++) {
			list.push(toArg(args[i]));
		}
		return decode(native.invoke(id, name, Java.to(list, "java.lang.String[]")));
	}

	function decode(text) {
		if (text === null || text === undefined) {
			return undefined;
		}
		text = String(text);
		var body = text.substring(HEADER);
		switch (text.charAt(HEADER - 1)) {
		case "u":
			return undefined;
		case "z":
			return null;
		case "n":
			return Number(body);
		case "b":
			return body === "true";
		case "j":
			return JSON.parse(body);
		case "o":
			return getObject(Number(body));
		case "l":
			return JSON.parse(body).map(function (id) {
				return getObject(id);
			});
		case "e":
			throw new Error(body);
		default:
			return body;
		}
	}

	function resultText(value) {
		if (value === undefined || value === null) {
			return null;
		}
		if (value instanceof SpriteObject) {
			return String(value.objectId);
		}
		if (typeof value === "object") {
			return JSON.stringify(value, replacer);
		}
		return String(value);
	}

	function requireSprite(name) {
		name = String(name);
		var entry = modules[name];
		if (!entry) {
			native.loadModule(name);
			entry = modules[name];
			if (!entry) {
				throw new Error("Cannot find module '" + name + "'");
			}
		}
		if (!entry.module) {
			entry.module = { exports: {} };
			entry.factory.call(entry.module.exports, entry.module, entry.module.exports, requireSprite);
		}
		return entry.module.exports;
	}
	requireSprite.register = function (name, factory) {
		modules[String(name)] = { factory: factory };
	};

	function require(name) {
		var id = native.require(String(name));
		if (id > 0) {
			return getObject(id);
		}
		return requireSprite(name);
	}

	var Bridge = {
		getObject: getObject,
		/* Java -> script: function by callback id; this = the object thisId (or the global) */
		callFunction: function (id, thisId, args) {
			var fn = functions[id];
			if (!fn) {
				return null;
			}
			var list = [];
			for (var i = 0; i < args.length; i++) {
				list.push(decode(args[i]));
			}
			return resultText(fn.apply(thisId > 0 ? getObject(thisId) : global, list));
		},
		removeFunction: function (id) {
			delete functions[id];
		},
		/* a template element's script object is the global its module registered under jsName */
		callTemplateFun: function (jsName, funName, id, args) {
			var module = global[jsName];
			if (!module || typeof module[funName] !== "function") {
				return null;
			}
			var list = [];
			for (var i = 0; i < args.length; i++) {
				list.push(decode(args[i]));
			}
			return resultText(module[funName].apply(getObject(id), list));
		},
		callTemplateCreatedFun: function (id) {
			var jsName = native.templateJsName(id);
			return jsName === null ? null : Bridge.callTemplateFun(String(jsName), "created", id, []);
		}
	};

	var console = {};
	["log", "debug", "info", "warn", "error"].forEach(function (level) {
		console[level] = function () {
			var parts = [];
			for (var i = 0; i < arguments.length; i++) {
				var a = arguments[i];
				parts.push(typeof a === "object" && a !== null ? JSON.stringify(a, replacer) : String(a));
			}
			native.log(level, parts.join(" "));
		};
	});

	function timer(repeat) {
		return function (fn, delay) {
			var extra = Array.prototype.slice.call(arguments, 2);
			var call = typeof fn === "function" ? function () {
				fn.apply(global, extra);
			} : function () {
				eval(String(fn));
			};
			return native.setTimer(functionId(call), Number(delay) || 0, repeat);
		};
	}
	function clearTimer(id) {
		if (id !== undefined && id !== null) {
			native.clearTimer(Number(id));
		}
	}

	global.Bridge = Bridge;
	global.require = require;
	global.requireSprite = requireSprite;
	global.console = console;
	global.setTimeout = timer(false);
	global.setInterval = timer(true);
	global.clearTimeout = clearTimer;
	global.clearInterval = clearTimer;

	String(native.componentNames()).split(",").forEach(function (entry) {
		if (!entry) {
			return;
		}
		var multiton = entry.charAt(0) === "*";
		var name = multiton ? entry.substring(1) : entry;
		if (name in global) {
			return;
		}
		if (multiton) {
			global[name] = function () {
				return require(name);
			};
		} else {
			Object.defineProperty(global, name, {
				configurable: true,
				get: function () {
					return require(name);
				}
			});
		}
	});
})(this, __spriteNative);
delete this.__spriteNative;
