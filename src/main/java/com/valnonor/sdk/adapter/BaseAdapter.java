package com.valnonor.sdk.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose rows are inflated from a layout named at construction. Rows are bound in
 * bindView. Clicks reach the ItemClickListener from the views named by setClickViewIds, or from
 * the whole row when none are named. Load more asks its listener for the next page when the last
 * row is shown; after a failure the footer added by bindListView retries on a tap.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
    public static final int LOAD_IDLE = 0, LOAD_LOADING = 1, LOAD_FAIL = 2, LOAD_END = 3;

    public final String layoutName;
    public final List<T> data = new ArrayList<>();
    public String[] clickViewIds;
    public ItemClickListener itemClickListener;
    public LoadMoreListener loadMoreListener;
    public int loadState = LOAD_IDLE;
    public TextView footer;

    public BaseAdapter(String layoutName) {
        this.layoutName = layoutName;
    }

    public abstract void bindView(ViewHolder holder, T data);

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(MResource.getLayoutId(parent.getContext(), layoutName), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(holder, getItem(position));
        if (itemClickListener != null) {
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(BaseAdapter.this, v, position);
                }
            };
            if (clickViewIds == null) {
                convertView.setOnClickListener(click);
            } else {
                for (String id : clickViewIds) {
                    holder.getView(id).setOnClickListener(click);
                }
            }
        }
        if (position == getCount() - 1 && loadState == LOAD_IDLE) {
            loadMore();
        }
        return convertView;
    }

    public void setData(List<T> list) {
        data.clear();
        addData(list);
        setLoadState(LOAD_IDLE);
    }

    public void addData(List<T> list) {
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        setData(null);
    }

    public void setClickViewIds(String[] idNames) {
        clickViewIds = idNames;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnLoadMoreListener(ListView listView, LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * Adds the footer that tells the load state and retries a failed page when tapped.
     */
    public void bindListView(ListView listView) {
        footer = new TextView(listView.getContext());
        footer.setGravity(android.view.Gravity.CENTER);
        footer.setPadding(0, 20, 0, 20);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadState == LOAD_FAIL) {
                    loadMore();
                }
            }
        });
        listView.addFooterView(footer, null, false);
        setLoadState(loadState);
    }

    public void loadMore() {
        if (loadMoreListener != null) {
            setLoadState(LOAD_LOADING);
            loadMoreListener.onLoadMore();
        }
    }

    public void loadMoreComplete() {
        setLoadState(LOAD_IDLE);
    }

    public void loadMoreEnd() {
        setLoadState(LOAD_END);
    }

    public void loadMoreFail() {
        setLoadState(LOAD_FAIL);
    }

    public void setLoadState(int state) {
        loadState = state;
        if (footer != null) {
            footer.setText(state == LOAD_LOADING ? "加载中..." : state == LOAD_FAIL
                    ? (loadMoreListener != null ? "加载失败，点击重试" : "加载失败")
                    : state == LOAD_END && !data.isEmpty() ? "没有更多了" : "");
        }
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public interface ItemClickListener {
        void onItemClick(BaseAdapter adapter, View view, int position);
    }

    /**
     * Finds the row's views by id name, once each.
     */
    public static class ViewHolder {
        public final View itemView;
        public final SparseArray<View> views = new SparseArray<>();

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public <V extends View> V getView(String idName) {
            int id = MResource.getViewId(itemView.getContext(), idName);
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }

        public ViewHolder setText(String idName, String text) {
            ((TextView) getView(idName)).setText(text);
            return this;
        }

        public ViewHolder setVisible(String idName, boolean visible) {
            getView(idName).setVisibility(visible ? View.VISIBLE : View.GONE);
            return this;
        }
    }
}
