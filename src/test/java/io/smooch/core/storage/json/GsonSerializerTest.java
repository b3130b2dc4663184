package io.smooch.core.storage.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import io.smooch.core.model.AppUserDto;
import io.smooch.core.storage.Serializer;

import org.junit.Test;

/** J7: the chat SDK's stored objects go to JSON and back; bad data reads as nothing. */
public class GsonSerializerTest {

    private final Serializer serializer = GsonSerializerFactory.getInstance().provide();

    @Test
    public void objectsRoundTripAndBadDataGivesNull() {
        String json = serializer.toJson(new AppUserDto("101", "jwt-1"));
        AppUserDto back = serializer.fromJson(json, AppUserDto.class);
        assertEquals("101", back.getUserId());
        assertEquals("jwt-1", back.getJwt());
        assertEquals("", serializer.toJson(null));
        assertNull(serializer.fromJson(null, AppUserDto.class));
        assertNull(serializer.fromJson("{not json", AppUserDto.class));
        assertNull(serializer.fromJson("[1, 2]", AppUserDto.class));
    }
}
