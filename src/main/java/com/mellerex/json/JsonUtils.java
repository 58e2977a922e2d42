/*
 * Converts between JSON and objects with Gson. A new Gson is built per call, and its exclusion
 * strategy drops superclass fields that a same-named field lower in the root's class chain hides.
 */
package com.mellerex.json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * JSON与对象互转，字段名即JSON键名。子类字段隐藏父类同名字段时，使用子类字段。
 */
public final class JsonUtils {

	public static <T> T fromJson(String json, Class<T> cls) {
		try {
			// Any parse or mapping exception yields null, which callers cannot tell apart from a
			// JSON null.
			return gson(cls).fromJson(json, cls);
		} catch (Exception e) {
			return null;
		}
	}

	public static String toJson(Object obj) {
		// A null object gives null, not the string "null".
		return obj == null ? null : gson(obj.getClass()).toJson(obj);
	}

	private static Gson gson(final Class<?> root) {
		return new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
			@Override
			public boolean shouldSkipField(FieldAttributes f) {
				// 跳过被root的子类字段隐藏的父类字段
				for (Class<?> c = root; c != null && c != f.getDeclaringClass(); c = c.getSuperclass()) {
					try {
						c.getDeclaredField(f.getName());
						// For a field of a nested, unrelated type, the walk never reaches its
						// declaring class. A same-named field on root's chain then fails
						// isAssignableFrom, so that field is kept.
						return f.getDeclaringClass().isAssignableFrom(c);
					} catch (NoSuchFieldException e) {
						// 继续向上查找
					}
				}
				return false;
			}

			@Override
			public boolean shouldSkipClass(Class<?> clazz) {
				return false;
			}
		}).create();
	}
}
