/*
 * Builds a purchase dialog for hint products: a localized title, then for each product a name
 * label above a button showing its formatted price. Products are laid out left to right in
 * ascending price order. Pressing a button dismisses the dialog and then passes that product to
 * the UpsellListener supplied by the caller.
 */
package com.mirerix.game3edge.ui

import com.badlogic.gdx.graphics.Texture
import com.mirerix.game3edge.ResourcesService
import com.mirerix.game3edge.Utils
import com.mirerix.game3edge.billing_interface.ProductDetails
import com.mirerix.game3edge.localization.LocalStrings
import com.mirerix.game3edge.localization.SID

class HintUpsellDialog(
    private val products: List<ProductDetails>,
    private val listener: UpsellListener
) : BaseContainer() {

    companion object {
        private const val BASE_LINE = -0.15f
    }

    init {
        val title = BaseLabel(null, ResourcesService.Fonts.hudFont)
        title.height = 50f
        title.width = 100f
        title.gravity.set(0.13f, 0.89f)
        title.gravityTypeX = BaseLabel.WidgetGravityType.Start
        title.gravityTypeY = BaseLabel.WidgetGravityType.Start
        title.textGravity = BaseLabel.TextGravity.Start
        title.text = LocalStrings.getString(SID.HINT_UPSELL_TITLE)
        addActor(title)


        // sortedBy returns a new list, so the caller's list is not reordered. Equal prices keep
        // their input order because the sort is stable. An empty list leaves only the title.
        products.sortedBy { it.price }
            .forEachIndexed { index, productDetail ->
                populateForProduct(productDetail, index)
            }
    }

    private fun populateForProduct(productDetail: ProductDetails, lineIdx: Int) {
        // Column x for each product: indexes 0, 1 and 2 give 0.22, 0.50 and 0.78, so the price
        // order decides which column a product lands in.
        val lineX = 0.22f + 0.28f * lineIdx

        val countLabel = BaseLabel(null, ResourcesService.Fonts.tutorialFont)
        countLabel.height = 10f
        countLabel.width = 10f
        countLabel.gravity.set(lineX, 0.49f)
        countLabel.gravityTypeX = BaseLabel.WidgetGravityType.Center
        countLabel.text = productDetail.displayName
        addActor(countLabel)

        val buyBtn = BaseLabel(ResourcesService.Textures.upsellBtn, ResourcesService.Fonts.hudFont)
        buyBtn.height = 150f
        buyBtn.width = 300f
        buyBtn.gravity.set(lineX, 0.35f)
        buyBtn.gravityTypeX = BaseLabel.WidgetGravityType.Center
        buyBtn.text = Utils.formatPrice(productDetail.price.toFloat())
        // dismiss() is called before the listener, so by the time productSelected runs this dialog
        // has already been dismissed.
        buyBtn.onClick = {
            dismiss()
            listener.productSelected(productDetail)
        }
        addActor(buyBtn)
    }

    override fun getBackground(): Texture = ResourcesService.Textures.dialogBack

    override fun getScreenXFraction() = 1.1f

    override fun getDialogAspectRatio() = 0.55f

    interface UpsellListener {
        fun productSelected(product: ProductDetails)
    }

}
