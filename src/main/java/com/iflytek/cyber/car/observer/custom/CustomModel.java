package com.iflytek.cyber.car.observer.custom;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * A custom log entry as LoggerHandler.postDisplayCard wraps it: {"template": ..., "source": ...,
 * "level": ...}. The template keeps its whole JSON, so its toString gives the payload back for the
 * *Data classes.
 */
public class CustomModel {
    private Template template;

    public Template getTemplate() {
        return template;
    }

    @JsonAdapter(Template.Adapter.class)
    public static class Template {
        private Type type;
        private JsonObject json;

        public Type getType() {
            return type;
        }

        @Override
        public String toString() {
            return json.toString();
        }

        static class Adapter extends TypeAdapter<Template> {
            @Override
            public void write(JsonWriter out, Template value) throws IOException {
                if (value == null) {
                    out.nullValue();
                } else {
                    out.jsonValue(value.json.toString());
                }
            }

            @Override
            public Template read(JsonReader in) throws IOException {
                JsonElement element = new JsonParser().parse(in);
                if (!element.isJsonObject()) {
                    return null;
                }
                Template template = new Template();
                template.json = element.getAsJsonObject();
                JsonElement type = template.json.get("type");
                template.type = new Type();
                if (type != null && type.isJsonObject() && type.getAsJsonObject().has("name")) {
                    template.type.name = type.getAsJsonObject().get("name").getAsString();
                }
                return template;
            }
        }
    }

    public static class Type {
        private String name;

        public String getName() {
            return name;
        }
    }
}
