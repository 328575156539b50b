/*
 * Mixin into class_471 that replaces its drawing with a search layout when
 * AuctionClient.Companion.isSearchGui accepts the screen title. The check runs once at the tail of
 * setup and is cached in pokegold$isSearchGui, which both draw hooks read, so the custom drawing
 * depends on setup having run first. For a matching title the setup hook also adjusts field_2821.
 * The two draw hooks then cancel the normal background and foreground and paint a texture and two
 * text lines instead.
 */
package com.bralerex.auctions.client.mixin;

import com.bralerex.auctions.client.AuctionClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1706;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_471;
import net.minecraft.class_4894;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_471.class)
public abstract class AnvilScreenMixin extends class_4894<class_1706> {

    @Shadow private class_342 field_2821;
    /**
     * Stays false until setup runs, so the draw hooks leave the screen unchanged until then; they
     * read this flag instead of checking the title again on every frame.
     */
    @Unique private boolean pokegold$isSearchGui = false;

    protected AnvilScreenMixin() {
        super(null, null, null, null);
    }

    @Inject(method = "setup", at = @At("TAIL"))
    private void pokegoldAuctions$afterSetup(CallbackInfo ci) {
        String title = method_25440().getString();
        pokegold$isSearchGui = AuctionClient.Companion.isSearchGui(title);
        // The null check skips only the field_2821 adjustments; the flag stays set, so the draw
        // hooks still apply.
        if (pokegold$isSearchGui && field_2821 != null) {
            // Integer halving gives the centred origin: with field_22789 of 400 and field_2792 of
            // 176, x is (400 - 176) / 2 = 112.
            int x = (field_22789 - field_2792) / 2;
            int y = (field_22790 - field_2779) / 2;
            field_2821.method_46421(x + 30);
            field_2821.method_46419(y + 29);
            field_2821.method_25358(116);
            field_2821.method_47404(class_2561.method_43470("Search...").method_27692(class_124.field_1063));
        }
    }

    @Inject(method = "drawBackground", at = @At("HEAD"), cancellable = true)
    private void pokegoldAuctions$drawBackground(class_332 context, float delta, int mouseX, int mouseY, CallbackInfo ci) {
        if (pokegold$isSearchGui) {
            ci.cancel();
            int x = (field_22789 - field_2792) / 2;
            int y = (field_22790 - field_2779) / 2;
            class_2960 texture = AuctionClient.Companion.getTEXTURE_SEARCH();
            context.method_25302(texture, x, y, 0, 0, field_2792, field_2779);
        }
    }

    @Inject(method = "drawForeground", at = @At("HEAD"), cancellable = true)
    private void pokegoldAuctions$drawForeground(class_332 context, int mouseX, int mouseY, CallbackInfo ci) {
        if (pokegold$isSearchGui) {
            ci.cancel();
            context.method_51439(field_22793, class_2561.method_43470("Search the Royal Archives"), 8, 6, 0xC4A06A, false);
            context.method_51439(field_22793, field_29347, 8, field_25270, 0x404040, false);
        }
    }
}
