// Stand-in for the game (Minecraft): the client's main. It boots the registries, starts the mods'
// client entrypoints, joins a stand-in VelroTo server in process, then renders and prints what the
// mods registered.
package net.minecraft.client.main;

import com.mojang.blaze3d.vertex.PoseStack;

import io.netty.buffer.ByteBuf;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.impl.resource.ResourceLoaderImpl;
import net.fabricmc.fabric.impl.resource.pack.ModNioPackResources;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import stubs.server.VelroToServer;

public final class Main {
    private static final Logger LOGGER = LoggerFactory.getLogger(Main.class);
    private static final EntityType<RemotePlayer> PLAYER = EntityType.Builder.of(RemotePlayer::new, MobCategory.MISC)
            .build(ResourceKey.create(BuiltInRegistries.ENTITY_TYPE.key(), Identifier.withDefaultNamespace("player")));
    private static final Level LEVEL = new Level();
    private static Minecraft minecraft;

    private Main() {}

    /** Usage: Main CONTENT_FOLDER. The game dir is the working directory. */
    public static void main(String[] args) throws IOException {
        // The game's main parses launch options and runs the game. This one reads only the content
        // folder in args[0] and pumps both packet queues in process until both are empty, serving
        // serverbound packets first.
        start();
        Deque<ByteBuf> toClient = new ArrayDeque<>();
        Deque<ByteBuf> toServer = new ArrayDeque<>();
        VelroToServer server = new VelroToServer(Path.of(args[0]), toClient::add);
        join((type, buf) -> toServer.add(buf));
        server.start();
        while (!toClient.isEmpty() || !toServer.isEmpty()) {
            if (!toServer.isEmpty()) {
                server.receive(toServer.poll());
            } else {
                deliver(VelroToServer.CHANNEL, toClient.poll());
            }
        }

        BuiltInRegistries.BLOCK.keySet().forEach(id -> LOGGER.info("Block {}: {}", id, describe(BuiltInRegistries.BLOCK.getValue(id))));
        BuiltInRegistries.ITEM.keySet().forEach(id -> LOGGER.info("Item {}: {}", id, describe(BuiltInRegistries.ITEM.getValue(id))));
        for (Identifier id : BuiltInRegistries.ENTITY_TYPE.keySet()) {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(id);
            LOGGER.info("Entity type {}: category={} width={} height={}", id, type.getCategory(), type.getWidth(), type.getHeight());
        }
        for (ResourceLoaderImpl.BuiltinPackResourcesEntry entry : ResourceLoaderImpl.builtinPacks()) {
            ModNioPackResources pack = entry.pack();
            LOGGER.info("Resource reload: pack {} \"{}\" {} {} roots {}", pack.id(), entry.name().getString(),
                    pack.type(), pack.activationType(), pack.basePaths());
        }
        renderEntities();
        for (UUID uuid : server.players()) {
            LOGGER.info("Remote player {} rendered with yaw {}", uuid, renderPlayer(uuid));
        }
        renderDebugOverlay().forEach(line -> LOGGER.info("F3: {}", line));
        disconnect();
    }

    /** Boots the registries, frozen, and calls each mod's client entrypoint. Runs once. */
    public static synchronized void start() {
        if (minecraft == null) {
            BuiltInRegistries.bootStrap();
            minecraft = new Minecraft();
            for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
                mod.onInitializeClient();
            }
        }
    }

    /** Connects the client's sends to a server, then fires the JOIN event. */
    public static void join(BiConsumer<Identifier, ByteBuf> server) {
        ClientPlayNetworking.connect(server);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(null, null, minecraft);
    }

    /** Hands a payload from the server to the receiver of its type, decoded by its clientbound codec. */
    public static void deliver(Identifier type, ByteBuf buf) {
        StreamCodec<ByteBuf, CustomPacketPayload> codec = PayloadTypeRegistry.clientboundPlay().get(type);
        ClientPlayNetworking.PlayPayloadHandler<CustomPacketPayload> receiver = ClientPlayNetworking.getReceiver(type);
        if (codec == null || receiver == null) {
            LOGGER.warn("No codec or receiver for payload {}", type);
            return;
        }
        receiver.receive(codec.decode(buf), new ClientPlayNetworking.Context(minecraft));
    }

    public static void disconnect() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, minecraft);
        ClientPlayNetworking.connect(null);
    }

    /** Spawns one entity of each registered type and renders it through its registered renderer. */
    @SuppressWarnings("unchecked")
    public static void renderEntities() {
        for (Identifier id : BuiltInRegistries.ENTITY_TYPE.keySet()) {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(id);
            EntityRendererProvider<Entity> provider = (EntityRendererProvider<Entity>) EntityRendererRegistry.get(type);
            if (provider == null) {
                LOGGER.warn("No renderer for entity type {}", id);
                continue;
            }
            render(provider.create(new EntityRendererProvider.Context()), type.create(LEVEL), (model, pose, texture) ->
                    LOGGER.info("Rendered {} with {} and texture {}", id, model.getClass().getSimpleName(), texture));
        }
    }

    /** Renders a remote player, and answers the yaw in degrees that its pose ended with. */
    public static float renderPlayer(UUID uuid) {
        RemotePlayer player = PLAYER.create(LEVEL);
        player.setUUID(uuid);
        float[] yaw = new float[1];
        render(new PlayerRenderer(new EntityRendererProvider.Context()), player, (model, pose, texture) -> {
            Vector3f angles = pose.last().pose().getNormalizedRotation(new Quaternionf()).getEulerAnglesYXZ(new Vector3f());
            yaw[0] = Math.round(Math.toDegrees(angles.y) * 1000) / 1000f;
        });
        return yaw[0];
    }

    /** The F3 screen's text lines, as drawn this frame. */
    public static List<String> renderDebugOverlay() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        new DebugScreenOverlay().extractRenderState(graphics);
        return graphics.texts().stream().map(GuiGraphicsExtractor.Text::text).toList();
    }

    private static <T extends Entity, S extends EntityRenderState> void render(EntityRenderer<T, S> renderer, T entity,
                                                                              SubmitNodeCollector collector) {
        // Each render gets partial tick 0 and a new identity PoseStack, so the angle renderPlayer
        // reads comes only from the renderer's own rotations. The game passes the frame's partial
        // tick and a stack placed relative to the camera.
        renderer.submit(renderer.createRenderState(entity, 0f), new PoseStack(), collector);
    }

    private static String describe(Block block) {
        return "destroyTime=%s light=%d friction=%s sound=%s mapColor=%06x".formatted(block.defaultDestroyTime(),
                block.defaultBlockState().getLightEmission(), block.getFriction(), block.getSoundType().name(),
                block.defaultMapColor().col());
    }

    private static String describe(Item item) {
        String kind = item instanceof BlockItem ? "block item, " : "";
        return kind + "maxStackSize=" + item.getDefaultMaxStackSize() + " food=" + item.getFood();
    }

    /** The remote player's own renderer. */
    private static final class PlayerRenderer
            extends LivingEntityRenderer<RemotePlayer, LivingEntityRenderState, EntityModel<LivingEntityRenderState>> {
        PlayerRenderer(EntityRendererProvider.Context context) {
            super(context, new EntityModel<>(context.bakeLayer(ModelLayers.PLAYER)) {}, 0.5f);
        }

        @Override
        public Identifier getTextureLocation(LivingEntityRenderState state) {
            // Every player gets one fixed default skin, where the game's player renderer uses each
            // player's own skin.
            return Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png");
        }

        @Override
        public LivingEntityRenderState createRenderState() {
            return new LivingEntityRenderState();
        }
    }
}
