/*
 * Holds one Gson instance, created once in the static block and returned by getGson, which toJson
 * uses to serialize any object; asString reads a JSON element as text.
 */
package com.syvonix.finochat.components.utils.gson;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GsonKt {
   @NotNull
   private static final Gson gson;

   @Nullable
   public static final String asString(@Nullable JsonElement element) {
      String result;
      // Only primitives and one-element arrays pass, the array's single item being read as text;
      // null, JsonNull, objects and arrays of other sizes give null.
      if (element != null && !(element instanceof JsonNull) && !(element instanceof JsonObject) && (!(element instanceof JsonArray) || element.getAsJsonArray().size() == 1)) {
         result = element.getAsString();
      } else {
         result = null;
      }

      return result;
   }

   public static final <T> T fromJson(@NotNull String json) {
      getGson();
      // T is erased here, so a direct call can't resolve the target type
      throw null;
   }

   @NotNull
   public static final Gson getGson() {
      return gson;
   }

   @NotNull
   public static final String toJson(@NotNull Object src) {
      return gson.toJson(src);
   }

   static {
      gson = new Gson();
   }
}
