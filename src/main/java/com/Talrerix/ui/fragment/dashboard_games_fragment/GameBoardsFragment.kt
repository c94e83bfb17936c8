package com.Talrerix.ui.fragment.dashboard_games_fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.Talrerix.R
import com.Talrerix.ui.fragment.dashboard_games_fragment.jodi_games.DigitBasedJodiFragmentDashBoard
import com.Talrerix.ui.fragment.dashboard_games_fragment.jodi_games.FullSangamDigitsFragmentDashBoard
import com.Talrerix.ui.fragment.dashboard_games_fragment.jodi_games.HalfSangamDigitsFragmentDashBoard

/** The bid boards of one market; a tap puts the chosen board in this screen's place. */
class GameBoardsFragment : Fragment() {
    companion object {
        fun newInstance(providerId: String, providerName: String) = GameBoardsFragment().apply {
            arguments = Bundle().apply { putString("providerId", providerId); putString("providerName", providerName) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_game_boards, container, false)
        view.findViewById<TextView>(R.id.tvProviderName).text = arguments?.getString("providerName")
        mapOf(R.id.btnSinglePanaBulk to ::SinglePana_Bulk_FragmentDashBoard, R.id.btnFullSangam to ::FullSangamDigitsFragmentDashBoard,
            R.id.btnHalfSangam to ::HalfSangamDigitsFragmentDashBoard, R.id.btnDigitBasedJodi to ::DigitBasedJodiFragmentDashBoard)
            .forEach { (id, board) -> view.findViewById<View>(id).setOnClickListener { open(board()) } }
        return view
    }

    private fun open(board: Fragment) {
        board.arguments = arguments
        parentFragmentManager.beginTransaction().replace(id, board).addToBackStack(null).commit()
    }
}
