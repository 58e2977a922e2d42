// Stand-in for Baidu's location SDK listener (com.baidu.location.c): hears each result, null when no position is known.
package com.baidu.location;

public interface c {
	void a(a location);
}
