// Stand-in for the VelroTo server side: serves a content folder to one client over the velroto:hybrid
// payload, in the wire format that the client mod reads.
package stubs.server;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VelroToServer {
    private static final Logger LOGGER = LoggerFactory.getLogger(VelroToServer.class);
    public static final Identifier CHANNEL = Identifier.fromNamespaceAndPath("velroto", "hybrid");
    public static final int PROTOCOL = 1;
    static final int CHUNK_SIZE = 16384;

    private final Path content;
    private final Consumer<ByteBuf> client;
    private final Set<UUID> players = new LinkedHashSet<>();
    private MessageDigest sent;

    public VelroToServer(Path content, Consumer<ByteBuf> client) {
        this.content = content;
        this.client = client;
    }

    /** Greets a client that joined: protocol 1, and the definitions' namespaces as its mods. */
    public void start() throws IOException {
        Set<String> namespaces = new TreeSet<>();
        for (Path file : files("definitions")) {
            namespaces.add(content.resolve("definitions").relativize(file).getName(1).toString());
        }
        client.accept(handshake(PROTOCOL, List.copyOf(namespaces)));
    }

    /** Takes a payload from the client. An accepted handshake is answered with the content. */
    public void receive(ByteBuf buf) throws IOException {
        byte channel = buf.readByte();
        if (channel != 8) {
            LOGGER.warn("Unexpected channel {} from the client", channel);
            return;
        }
        boolean accepted = buf.readBoolean();
        LOGGER.info("Client handshake response: accepted={}", accepted);
        if (accepted) sendContent();
    }

    /** The players named in the animation triggers sent so far. */
    public Set<UUID> players() {
        return players;
    }

    private void sendContent() throws IOException {
        try {
            sent = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        Path definitions = content.resolve("definitions");
        List<Path> definitionFiles = files("definitions");
        for (Path file : definitionFiles) {
            // definitions/<type>/<namespace>/<path>.json
            Path relative = definitions.relativize(file);
            String path = relative.subpath(2, relative.getNameCount()).toString().replace('\\', '/');
            String id = relative.getName(1) + ":" + path.substring(0, path.length() - ".json".length());
            send(definition(relative.getName(0).toString(), id, Files.readAllBytes(file)));
        }
        Path assets = content.resolve("assets");
        List<Path> assetFiles = files("assets");
        for (Path file : assetFiles) {
            String id = assets.relativize(file).toString().replace('\\', '/');
            byte[] data = Files.readAllBytes(file);
            int chunkCount = (data.length + CHUNK_SIZE - 1) / CHUNK_SIZE;
            send(assetMeta(id, data.length, sha256(data), chunkCount));
            for (int i = 0; i < chunkCount; i++) {
                int from = i * CHUNK_SIZE;
                send(assetChunk(id, i, Arrays.copyOfRange(data, from, Math.min(data.length, from + CHUNK_SIZE))));
            }
        }
        client.accept(syncComplete(definitionFiles.size(), assetFiles.size(), sent.digest()));
        Path triggers = content.resolve("triggers.txt");
        if (Files.exists(triggers)) {
            for (String line : Files.readAllLines(triggers)) {
                sendTrigger(line.trim().split("\\s+"));
            }
        }
    }

    private void sendTrigger(String[] words) {
        switch (words[0]) {
            case "anim" -> {
                UUID uuid = UUID.fromString(words[1]);
                players.add(uuid);
                client.accept(animation(uuid, Integer.parseInt(words[2]), Float.parseFloat(words[3])));
            }
            case "event" -> client.accept(entityEvent(UUID.fromString(words[1]), Integer.parseInt(words[2])));
            case "" -> { }
            default -> LOGGER.warn("Unknown trigger: {}", String.join(" ", words));
        }
    }

    private void send(ByteBuf packet) {
        sent.update(packet.nioBuffer());
        client.accept(packet);
    }

    private List<Path> files(String folder) throws IOException {
        Path root = content.resolve(folder);
        if (!Files.isDirectory(root)) return List.of();
        try (Stream<Path> walk = Files.walk(root)) {
            return walk.filter(Files::isRegularFile).sorted().toList();
        }
    }

    public static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ByteBuf handshake(int protocol, List<String> mods) {
        ByteBuf buf = Unpooled.buffer().writeByte(0).writeInt(protocol).writeInt(mods.size());
        for (String mod : mods) {
            writeString(buf, mod).writeByte(0);
        }
        return buf;
    }

    public static ByteBuf definition(String type, String id, byte[] json) {
        ByteBuf buf = Unpooled.buffer().writeByte(1);
        writeString(buf, type);
        writeString(buf, id);
        return buf.writeInt(json.length).writeBytes(json);
    }

    public static ByteBuf assetMeta(String id, long size, byte[] hash, int chunkCount) {
        ByteBuf buf = writeString(Unpooled.buffer().writeByte(2), id);
        return buf.writeLong(size).writeInt(hash.length).writeBytes(hash).writeInt(chunkCount);
    }

    public static ByteBuf assetChunk(String id, int index, byte[] data) {
        ByteBuf buf = writeString(Unpooled.buffer().writeByte(3), id);
        return buf.writeInt(index).writeInt(data.length).writeBytes(data);
    }

    public static ByteBuf syncComplete(int definitions, int assets, byte[] checksum) {
        return Unpooled.buffer().writeByte(4).writeInt(definitions).writeInt(assets)
                .writeInt(checksum.length).writeBytes(checksum);
    }

    public static ByteBuf entityEvent(UUID uuid, int eventId) {
        return Unpooled.buffer().writeByte(5)
                .writeLong(uuid.getMostSignificantBits()).writeLong(uuid.getLeastSignificantBits()).writeInt(eventId);
    }

    public static ByteBuf animation(UUID uuid, int animationId, float data) {
        return Unpooled.buffer().writeByte(7)
                .writeLong(uuid.getMostSignificantBits()).writeLong(uuid.getLeastSignificantBits())
                .writeInt(animationId).writeFloat(data);
    }

    private static ByteBuf writeString(ByteBuf buf, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        return buf.writeInt(bytes.length).writeBytes(bytes);
    }
}
