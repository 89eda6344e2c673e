// Stand-in for the gaea engine's draw parameters.
package com.welmerex.gaea.client.core.render;

public class DrawParams {
}
