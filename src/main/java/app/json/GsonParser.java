/*
 * Adapts Gson to ResultParser by deserializing JSON text into the Class given to the constructor.
 */
package app.json;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import app.parser.ResultParser;

public class GsonParser<T> implements ResultParser<T> {
	/**
	 * The target class. parse reads it through this.type because a local named type shadows it.
	 */
	Class<T> type;

	public GsonParser(Class<T> type) {
		this.type = type;
	}

	@Override
	public T parse(String text) {
		try {
			Class<T> cls = null;
			Type type = getClass().getGenericSuperclass();
			if (type instanceof ParameterizedType) {
				ParameterizedType pt = (ParameterizedType) type;
				cls = (Class<T>) pt.getActualTypeArguments()[0];
			}

			// Gson builds a new instance of the target class from the text. Gson's exceptions are
			// unchecked, so the catch below can print and rethrow them without a throws clause.
			return new Gson().fromJson(text, this.type);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

}
