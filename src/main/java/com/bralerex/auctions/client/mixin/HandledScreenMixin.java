/*
 * Mixin into class_465 with two hooks, each reading the screen title on every call. The foreground
 * hook redraws the title text for screens that isOurGui accepts and isSearchGui rejects, but only
 * on class_476 instances. The slot hook suppresses the slots whose field_7874 is 0 or 1 on search
 * screens. Each hook cancels the original method only in those cases and leaves all other screens
 * untouched.
 */
package com.bralerex.auctions.client.mixin;

import com.bralerex.auctions.client.AuctionClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1735;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_476;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_465.class)
public abstract class HandledScreenMixin {

    @Shadow protected class_2561 field_29347;
    @Shadow protected int field_25270;
    @Shadow protected int field_25267;
    @Shadow protected int field_25268;

    @Inject(method = "drawForeground", at = @At("HEAD"), cancellable = true)
    private void pokegoldAuctions$drawForeground(class_332 context, int mouseX, int mouseY, CallbackInfo ci) {
        // The double cast lets this mixin, which does not extend class_465, call the target's
        // inherited methods.
        class_465<?> self = (class_465<?>) (Object) this;
        String title = self.method_25440().getString();

        // A title accepted by both checks is left to the original drawing in this hook.
        if (AuctionClient.Companion.isOurGui(title) && !AuctionClient.Companion.isSearchGui(title)) {
            if (self instanceof class_476) {
                ci.cancel();
                class_327 textRenderer = class_310.method_1551().field_1772;
                // The title is drawn in 0xC4A06A without shadow at the shadowed field_25267 and
                // field_25268 coordinates, then field_29347 at x 8.
                context.method_51439(textRenderer, self.method_25440(), field_25267, field_25268, 0xC4A06A, false);
                context.method_51439(textRenderer, field_29347, 8, field_25270, 0x404040, false);
            }
        }
    }

    @Inject(method = "drawSlot", at = @At("HEAD"), cancellable = true)
    private void pokegoldAuctions$hideSlots(class_332 context, class_1735 slot, CallbackInfo ci) {
        class_465<?> self = (class_465<?>) (Object) this;
        String title = self.method_25440().getString();
        if (AuctionClient.Companion.isSearchGui(title)) {
            // Hide the first two slots on the search screen
            if (slot.field_7874 == 0 || slot.field_7874 == 1) {
                // Only these two slots are skipped; every other slot on the search screen still
                // draws normally.
                ci.cancel();
            }
        }
    }
}
