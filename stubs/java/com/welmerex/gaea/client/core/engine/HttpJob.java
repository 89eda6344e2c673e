// Stand-in for the gaea engine's HTTP job handed to views.
package com.welmerex.gaea.client.core.engine;

public class HttpJob {
}
