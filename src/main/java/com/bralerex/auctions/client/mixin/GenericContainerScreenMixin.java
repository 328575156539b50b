/*
 * Mixin into class_476 that replaces the background drawing when AuctionClient.Companion.isOurGui
 * accepts the screen title. Unlike the search hook, it reads the title on every draw call instead
 * of caching the result. For a match it cancels the original drawing and paints one of two
 * textures at the centred origin.
 */
package com.bralerex.auctions.client.mixin;

import com.bralerex.auctions.client.AuctionClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1707;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_476;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_476.class)
public abstract class GenericContainerScreenMixin extends class_465<class_1707> {

    protected GenericContainerScreenMixin() {
        super(null, null, null);
    }

    @Inject(method = "drawBackground", at = @At("HEAD"), cancellable = true)
    private void pokegoldAuctions$drawBackground(class_332 context, float delta, int mouseX, int mouseY, CallbackInfo ci) {
        String title = method_25440().getString();
        if (AuctionClient.Companion.isOurGui(title)) {
            // Cancelling at the head skips the whole original background, but only for matching
            // titles; any other title draws as usual.
            ci.cancel();
            int x = (field_22789 - field_2792) / 2;
            int y = (field_22790 - field_2779) / 2;
            // Shorter screens use the 4-row texture, taller ones the 6-row texture
            class_2960 texture = (field_2779 <= 200)
                ? AuctionClient.Companion.getTEXTURE_4ROW()
                : AuctionClient.Companion.getTEXTURE_6ROW();
            // The 200 cut-off is inclusive, so a field_2779 of exactly 200 still selects the 4-row
            // texture, while 201 selects the 6-row one.
            context.method_25302(texture, x, y, 0, 0, field_2792, field_2779);
        }
    }
}
