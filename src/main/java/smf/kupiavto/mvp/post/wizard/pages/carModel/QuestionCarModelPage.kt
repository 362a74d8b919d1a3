/*
 * Provides the car-model step of the car-question wizard, backed by a
 * CreateCarQuestionWizardModel. createFragment passes the page key and that model to
 * QuestionCarModelFragment, and isCompleted checks the car fields held in the same model.
 */
package smf.kupiavto.mvp.post.wizard.pages.carModel

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import java.util.ArrayList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.carQuestion.createCarQuestion.CreateCarQuestionWizardModel
import smf.kupiavto.utils.wizard.ValidatedPage

class QuestionCarModelPage(callbacks: CreateCarQuestionWizardModel,
						   title: String) : ValidatedPage(callbacks, title)
{
	/**
	 * Same object the base constructor receives, held with its concrete type so carType and post
	 * are reachable.
	 */
	private var model: CreateCarQuestionWizardModel

	init
	{
		model = callbacks
	}

	override fun createFragment(): Fragment
	{
		return QuestionCarModelFragment.create(key, model)
	}

	override fun isCompleted(): Boolean
	{
		// The AUTOMOBILE branch requires generation, year and volume; every other carType requires
		// sub-type and model. Each validate gets its own resource message, and the first false
		// result ends the check.
		if (model.carType == "AUTOMOBILE")
		{
			if (!validate(model.post.car.generation.identifier, AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_vybrali_pokolenie_avto)))
			{
				return false;
			}
			if (!validate(model.post.car.year, AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_vybrali_god_avto)))
			{
				return false;
			}
			if (!validate(model.post.car.volume, AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_vybrali_obiem_avto)))
			{
				return false;
			}
		}
		else
		{
			// Reached for any non-AUTOMOBILE carType; if the sub-type id fails, the model
			// identifier is not checked.
			if (!validate(model.post.car.subCarType.id, AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_vybrali_tip_transporta)))
			{
				return false
			}
			if (!validate(model.post.car.model.identifier, AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_vy_brali_modeli)))
			{
				return false
			}

		}
		return true
	}

	override fun getReviewItems(dest: ArrayList<ReviewItem>)
	{
	}

	companion object
}
